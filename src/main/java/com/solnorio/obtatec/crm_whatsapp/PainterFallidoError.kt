/*
 * Composable callback that ignores the Throwable and returns Result.failure wrapping a new
 * PainterFailure.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

import io.kamel.image.PainterFailure

val PainterFallidoError = @Composable fun(it: Throwable): Result<Painter> = Result.failure(PainterFailure())
