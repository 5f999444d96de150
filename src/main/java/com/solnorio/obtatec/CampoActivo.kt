package com.solnorio.obtatec

// Campo de texto que está activo para edición
internal enum class CampoActivo { NINGUNO, NOMBRE, TELEFONO, NEGOCIO, CLAVE_GMAIL }
