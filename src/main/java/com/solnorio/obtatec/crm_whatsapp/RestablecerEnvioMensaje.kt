/*
 * Resets send state: passes false to the sending setter, then clears the reply target with null.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlin.Unit

suspend fun restablecerEnvioMensaje(onSetEnviandoMensaje: (Boolean) -> Unit, onSetMensajeAResponder: (MensajeCrm?) -> Unit) {
    onSetEnviandoMensaje(false)
    onSetMensajeAResponder(null)
}
