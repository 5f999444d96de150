/*
 * Shows the copied notice for 1800 ms, then hides it; if cancelled during the delay, it stays
 * shown.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun mostrarMensajeCopiadoTemporal(mostrarMensajeCopiado: MutableState<Boolean>) {
    mostrarMensajeCopiado.value = true
    delay(1800)
    mostrarMensajeCopiado.value = false
}
