/*
 * Calls onDismiss first, then empties the subject and message states and resets the success flag
 * to false.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

// 2. Acción al cerrar y limpiar
fun cerrarYLimpiarCorreo(onDismiss: () -> Unit, correoAsunto: MutableState<String>, correoMensajeTexto: MutableState<String>, exitoCorreo: MutableState<Boolean>) {
    onDismiss()
    correoAsunto.value = ""
    correoMensajeTexto.value = ""
    exitoCorreo.value = false
}
