package com.solnorio.obtatec

/**
 * Data class equality compares both id and nombre, not id alone.
 */
data class CategoriaMaterial(
    val id: String,
    val nombre: String
)
