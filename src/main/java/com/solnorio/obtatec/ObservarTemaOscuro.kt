/*
 * Polls consultarTemaOscuroWindows every 800 ms until its coroutine is cancelled, updating the
 * state only when the value changes.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun observarTemaOscuro(esOscuro: MutableState<Boolean>) {
    while (true) {
        val valorActual = consultarTemaOscuroWindows()
        if (esOscuro.value != valorActual) { esOscuro.value = valorActual }
        delay(800)
    }
}
