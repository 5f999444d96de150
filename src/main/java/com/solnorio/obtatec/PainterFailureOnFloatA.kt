package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure

// Painter resource that always reports a failure, whatever the loading progress.
object PainterFailureOnFloatA {
    /**
     * Result<Nothing> has no success value, so callers never receive a painter here.
     */
    @Composable
    operator fun invoke(it: Float): Result<Nothing> = Result.failure(PainterFailure())
}
