/*
 * Clears the message-sending state by passing false to the given callback.
 */
package com.solnorio.obtatec.crm_whatsapp

internal fun marcarEnvioTerminado(onSetEnviandoMensaje: (Boolean) -> Unit) {
    onSetEnviandoMensaje(false)
}
