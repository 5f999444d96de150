/*
 * File-private layout values: offsets and elevation in Dp, rotation, background alpha and z-order.
 */
package com.solnorio.obtatec

import androidx.compose.ui.unit.Dp

private data class DisposicionAgenda(
    val offsetX: Dp,
    val rotacion: Float,
    val offsetY: Dp,
    val alphaFondo: Float,
    val elevacion: Dp,
    val zIndex: Float
)
