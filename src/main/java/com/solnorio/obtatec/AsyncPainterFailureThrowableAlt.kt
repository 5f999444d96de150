/*
 * Composable lambda that discards the given Throwable and always returns Result.failure with a new
 * PainterFailure.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure

val AsyncPainterFailureThrowableAlt: @Composable (Throwable) -> Result<PainterFailure> = { it: Throwable -> Result.failure<PainterFailure>(PainterFailure()) }
