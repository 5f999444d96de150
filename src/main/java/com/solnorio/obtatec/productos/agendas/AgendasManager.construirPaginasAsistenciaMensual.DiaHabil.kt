package com.solnorio.obtatec.productos.agendas

// ---------------------------------------------------------------------------
// DATA CLASS INTERNA
// ---------------------------------------------------------------------------

data class DiaHabil(val diaDelMes: Int, val diaSemanaIdx: Int)
