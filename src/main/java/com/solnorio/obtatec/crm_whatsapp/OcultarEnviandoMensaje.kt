/*
 * Clears the sending flag by passing false to the given setter.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlin.Unit

suspend fun ocultarEnviandoMensaje(onSetEnviandoMensaje: (Boolean) -> Unit) { onSetEnviandoMensaje(false) }
