/*
 * Sets the sync status text to report that the official rate was updated.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun mensajeTasaActualizada(
    estadoSync: MutableState<String>
) {
    estadoSync.value = "Tasa oficial actualizada en el sistema"
}
