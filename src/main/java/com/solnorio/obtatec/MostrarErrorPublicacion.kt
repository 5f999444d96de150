/*
 * Ends a failed publish by clearing the publishing flag, then storing the exception message, or
 * "Error desconocido" when the message is null.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun mostrarErrorPublicacion(e: Exception, estaPublicando: MutableState<Boolean>, mensajeError: MutableState<String>) {
    guardarEstaPublicando(estaPublicando, false); guardarMensajeError(mensajeError, e.message ?: "Error desconocido")
}

fun guardarMensajeError(mensajeError: MutableState<String>, valor: String) {
    mensajeError.value = valor
}
