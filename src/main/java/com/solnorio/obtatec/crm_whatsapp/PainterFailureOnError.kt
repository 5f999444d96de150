/*
 * Ignores the given error and always returns a failed Result wrapping a new PainterFailure.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure
import kotlin.Result

object PainterFailureOnError {
    @Composable
    operator fun invoke(error: Throwable): Result<Nothing> {
        return Result.failure(PainterFailure())
    }
}
