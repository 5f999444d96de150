package com.solnorio.obtatec

// Modelo de una barra de la línea de tiempo con sus segmentos
data class BarraDinamica(
    val etiqueta: String,
    val etiquetaSecundaria: String = "",
    val inicioTimestamp: Long,
    val finTimestamp: Long,
    val esMes: Boolean = false,
    val mesNumero: Int = 0,
    val anioNumero: Int = 0,
    val segmentos: List<SegmentoBarra> = emptyList()
)
