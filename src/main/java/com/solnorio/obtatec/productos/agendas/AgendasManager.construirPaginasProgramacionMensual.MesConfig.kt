package com.solnorio.obtatec.productos.agendas

// ---------------------------------------------------------------------------
// DATA CLASS INTERNA: Configuración de mes para programación
// ---------------------------------------------------------------------------

data class MesConfig(val nombre: String, val mesNum: Int, val anio: Int)
