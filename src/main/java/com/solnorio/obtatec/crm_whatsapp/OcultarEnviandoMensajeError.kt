/*
 * Passes false to the given sending-flag setter; no other state is touched.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlin.Unit

suspend fun ocultarEnviandoMensajeError(onSetEnviandoMensaje: (Boolean) -> Unit) { onSetEnviandoMensaje(false) }
