package com.solnorio.obtatec.crm_whatsapp

// Tipo de autocompletado activo en el editor
enum class TipoAutocompletado { NINGUNO, ETIQUETA, SUBPROMPT }
