package com.solnorio.obtatec

/**
 * Colors are kept as hex strings. Only the text color has a default.
 */
data class TipoMaterial(
    val nombre: String,
    val colorHex: String,
    val colorTextoHex: String = "#FFFFFF" // Por defecto texto blanco
)
