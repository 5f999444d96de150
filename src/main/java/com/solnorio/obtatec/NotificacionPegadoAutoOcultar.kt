/*
 * Clears the notification text after four seconds, but only if the text was not blank when
 * invoked.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class NotificacionPegadoAutoOcultar(
    private val mostrarNotificacionState: MutableState<String>
) {
    suspend operator fun invoke() {
        if (mostrarNotificacionState.value.isNotBlank()) {
            delay(4000)
            mostrarNotificacionState.value = ""
        }
    }
}
