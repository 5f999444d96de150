/*
 * Ignores the given size and always returns a failed Result wrapping a new PainterFailure.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import io.kamel.image.PainterFailure
import kotlin.Result

object PainterFailureOnSize {
    @Composable
    operator fun invoke(size: Float): Result<Nothing> {
        return Result.failure(PainterFailure())
    }
}
