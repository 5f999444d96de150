package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure

// Painter resource that always reports a failure, whatever the error was.
object PainterFailureOnThrowableA {
    /**
     * The incoming throwable is dropped; callers see only a new PainterFailure.
     */
    @Composable
    operator fun invoke(it: Throwable): Result<Nothing> = Result.failure(PainterFailure())
}
