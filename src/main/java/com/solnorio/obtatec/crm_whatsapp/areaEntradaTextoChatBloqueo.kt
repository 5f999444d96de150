/*
 * Sets the chat's flag to true, waits ten seconds, then sets it back to false.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.delay

suspend fun areaEntradaTextoChatBloqueo(
    bloqueosPorChat: MutableMap<String, Boolean>,
    chatTarget: String
) {
    bloqueosPorChat[chatTarget] = true
    // If the coroutine is cancelled during this wait, the flag stays true.
    delay(10000)
    bloqueosPorChat[chatTarget] = false
}
