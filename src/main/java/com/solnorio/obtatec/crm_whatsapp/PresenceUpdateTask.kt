/*
 * Stores a "composing" or "recording" presence for a JID and schedules its removal via
 * PresenceExpiryTask; any other state clears the presence and cancels the timer immediately.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.launch

/**
 * Comando para actualizar el estado de presencia de un contacto.
 */
class PresenceUpdateTask(
    private val estado: String,
    private val estadosPresenciaContactos: MutableMap<String, String>,
    private val targetJid: String,
    private val temporizadoresPresencia: MutableMap<String, kotlinx.coroutines.Job>,
    private val scope: kotlinx.coroutines.CoroutineScope
) {
    fun execute() {
        if (estado == "composing" || estado == "recording") {
            estadosPresenciaContactos[targetJid] = estado
            // Cancelling the earlier timer restarts the countdown, so an older job cannot remove
            // the refreshed state.
            temporizadoresPresencia[targetJid]?.cancel()
            temporizadoresPresencia[targetJid] = scope.launch {
                PresenceExpiryTask(estadosPresenciaContactos, targetJid).execute()
            }
        } else {
            estadosPresenciaContactos.remove(targetJid)
            temporizadoresPresencia[targetJid]?.cancel()
        }
    }
}
