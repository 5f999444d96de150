package com.solnorio.obtatec.productos.agendas

// ---------------------------------------------------------------------------
// DATA CLASS INTERNA: Info de Mes
// ---------------------------------------------------------------------------

data class InfoMes(val nombre: String, val numero: Int, val anio: Int)
