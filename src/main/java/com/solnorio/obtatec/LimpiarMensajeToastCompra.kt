/*
 * Waits 3.5 seconds, then clears the purchase toast message held in shared state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun limpiarMensajeToastCompra(mensajeToastCompra: MutableState<String>) {
    delay(3500)
    escribirMensajeToast(mensajeToastCompra, "")
}
