/*
 * Composable function object that discards the Throwable it receives and always returns a failed
 * Result holding a new PainterFailure.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure

object AsyncPainterThrowableFailure : @Composable (Throwable) -> Result<Painter> {
    @Composable
    override fun invoke(value: Throwable): Result<Painter> = Result.failure(PainterFailure())
}
