/*
 * Sets the shared subiendoImagen state to false when invoked, and does nothing else.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal class DesactivarSubiendoImagen(
    private val subiendoImagen: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        subiendoImagen.value = false
    }
}
