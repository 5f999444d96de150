/*
 * Builds a failed Result holding a new PainterFailure, typed as Result<Nothing>.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure

@Composable
private fun AsyncPainterFailure(error: Throwable): Result<Nothing> = Result.failure(PainterFailure())
