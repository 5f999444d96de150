/*
 * Immutable value holding center coordinates, radius, hex color string and opacity.
 */
package com.solnorio.obtatec.productos.agendas

data class DecoracionFlotante(
    val cx: Float,
    val cy: Float,
    val radio: Float,
    val colorHex: String,
    val opacidad: Float
)
