/*
 * Composable lambda that ignores its Float argument and always returns Result.failure wrapping a
 * new PainterFailure.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure

val AsyncPainterFailureFloat: @Composable (Float) -> Result<PainterFailure> = { it: Float -> Result.failure<PainterFailure>(PainterFailure()) }
