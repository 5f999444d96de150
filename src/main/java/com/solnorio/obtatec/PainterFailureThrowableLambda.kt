/*
 * Ignores the incoming Throwable, so the original cause is not carried into the returned failure;
 * each call builds a new PainterFailure.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure

/**
 * `@Composable` lambda `(Throwable) -> Result<Painter>` that always
 * returns Result.failure(PainterFailure()).
 */
internal object PainterFailureThrowableLambda {
    @Composable
    operator fun invoke(it: Throwable): Result<Painter> {
        return Result.failure(PainterFailure())
    }
}
