/*
 * Ignores its Float argument, and each call builds a new PainterFailure, so no failure instance is
 * shared between calls.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure

/**
 * `@Composable` lambda `(Float) -> Result<Painter>` that always
 * returns Result.failure(PainterFailure()).
 */
internal object PainterFailureFloatLambda {
    @Composable
    operator fun invoke(it: Float): Result<Painter> {
        return Result.failure(PainterFailure())
    }
}
