/*
 * Ends a mail send by clearing the sending flag and setting a fixed connection-error message.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun errorConexionCorreo(
    enviandoCorreo: MutableState<Boolean>,
    errorCorreo: MutableState<String>
) {
    enviandoCorreo.value = false
    errorCorreo.value = "Error de conexión."
}
