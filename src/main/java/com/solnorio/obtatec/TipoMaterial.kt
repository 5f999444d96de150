/*
 * Serializable material type pairing a name with background and text hex colors.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class TipoMaterial(
    val nombre: String,
    val colorHex: String,
    val colorTextoHex: String = "#FFFFFF" // Por defecto texto blanco
)
