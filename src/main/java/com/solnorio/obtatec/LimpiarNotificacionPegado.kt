/*
 * Clears a non-blank paste notification after four seconds; a blank one is left as is, with no
 * wait.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun limpiarNotificacionPegado(mostrarNotificacionPegadoState: MutableState<String>) {
    if (mostrarNotificacionPegadoState.value.isNotBlank()) {
        delay(4000)
        mostrarNotificacionPegadoState.value = ""
    }
}
