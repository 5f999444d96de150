/*
 * Plain value holding a segment's Compose color, integer count and title.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color

data class SegmentoBarra(
    val color:             Color,
    val cantidad:          Int,
    val titulo:            String
)
