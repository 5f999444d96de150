/*
 * Sets exactly the same status text as mostrarTasaAlDia does.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun mostrarTasaAlDiaOtra(
    estadoSync: MutableState<String>
) {
    estadoSync.value = "Tasa oficial al día"
}
