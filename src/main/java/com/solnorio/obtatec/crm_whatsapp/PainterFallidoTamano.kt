/*
 * Composable callback that ignores its Float argument and returns Result.failure wrapping a new
 * PainterFailure.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

import io.kamel.image.PainterFailure

val PainterFallidoTamano = @Composable fun(it: Float): Result<Painter> = Result.failure(PainterFailure())
