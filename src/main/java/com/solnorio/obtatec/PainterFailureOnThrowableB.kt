package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure

// Painter resource that always reports a failure, whatever the error was.
object PainterFailureOnThrowableB {
    /**
     * The incoming throwable is not passed on, so its message and cause are lost.
     */
    @Composable
    operator fun invoke(it: Throwable): Result<Nothing> = Result.failure(PainterFailure())
}
