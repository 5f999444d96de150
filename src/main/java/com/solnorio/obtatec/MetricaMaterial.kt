/*
 * Per-material metric holding a total count and a list of Long history values.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color

data class MetricaMaterial(
    val id: String,
    val titulo: String,
    val categoria: String,
    val precio: Double,
    val cantidadTotal: Int,
    val historial: List<Long>,
    val colorCard: Color = obtenerColorEspecifico(titulo)
)
