/*
 * Marks an image load as failed by setting the shared flag to true.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun marcarFalloImagen(
    falloImagen: MutableState<Boolean>
) {
    falloImagen.value = true
}
