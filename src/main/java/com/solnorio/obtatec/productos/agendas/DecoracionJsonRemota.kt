/*
 * Holds one decoration's center point, radius, hex color text and opacity as a
 * kotlinx-serializable record.
 */
package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

@Serializable
data class DecoracionJsonRemota(
    val cx: Float,
    val cy: Float,
    val radio: Float,
    val colorHex: String,
    val opacidad: Float
)
