/*
 * Sets the sync status text to say the official rate is current.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun mostrarTasaAlDia(
    estadoSync: MutableState<String>
) {
    estadoSync.value = "Tasa oficial al día"
}
