/*
 * Clears a contact's presence state when a message arrives from it and cancels its pending expiry
 * timer.
 */
package com.solnorio.obtatec.crm_whatsapp

/**
 * Limpia el estado de presencia de un contacto.
 */
class PresenceRemoveTask(
    private val estadosPresenciaContactos: MutableMap<String, String>,
    private val evento: NuevoMensajeEvent,
    private val temporizadoresPresencia: MutableMap<String, kotlinx.coroutines.Job>
) {
    fun execute() {
        estadosPresenciaContactos.remove(evento.numero)
        // Does nothing when the number has no timer.
        temporizadoresPresencia[evento.numero]?.cancel()
    }
}
