package com.solnorio.obtatec.crm_whatsapp

// Clase para guardar los textos separados
data class SubPrompt(val id: String, var nombre: String, var contenido: String)
