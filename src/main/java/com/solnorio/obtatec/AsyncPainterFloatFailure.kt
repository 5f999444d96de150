/*
 * Composable function object that ignores its Float argument and always returns a failed Result
 * holding a new PainterFailure.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure

object AsyncPainterFloatFailure : @Composable (Float) -> Result<Painter> {
    @Composable
    override fun invoke(value: Float): Result<Painter> = Result.failure(PainterFailure())
}
