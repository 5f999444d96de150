/*
 * Stops the unlock spinner and shows the exception message as the unlock error; a null message
 * appears as the text "null".
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun mostrarErrorDesbloqueo(e: Exception, desbloqueandoEnlace: MutableState<Boolean>, errorDesbloqueoEnlace: MutableState<String>) {
    desbloqueandoEnlace.value = false
    errorDesbloqueoEnlace.value = "Error al actualizar acceso: ${e.message}"
}
