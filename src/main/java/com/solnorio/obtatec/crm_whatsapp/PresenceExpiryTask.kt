package com.solnorio.obtatec.crm_whatsapp

/**
 * Tarea de expiración de presencia tras 8 segundos.
 */
class PresenceExpiryTask(
    private val estadosPresenciaContactos: MutableMap<String, String>,
    private val targetJid: String
) {
    suspend fun execute() {
        kotlinx.coroutines.delay(8000) // 8s
        // Reached only if this job waits the full 8000 ms without being cancelled.
        estadosPresenciaContactos.remove(targetJid)
    }
}
