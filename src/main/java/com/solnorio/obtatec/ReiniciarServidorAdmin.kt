/*
 * Posts a restart request that carries the admin secret as JSON, ignores any failure, then clears
 * the busy flag.
 */
package com.solnorio.obtatec

import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody

suspend fun reiniciarServidorAdmin(
    adminSecret: String,
    ejecutandoAccion: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        ktorClient.post("https://truewin-api.example/api/admin/server-restart") {
            header("Content-Type", "application/json")
            // escape backslashes and quotes so the secret stays a valid JSON string
            val secretJson = adminSecret.replace("\\", "\\\\").replace("\"", "\\\"")
            setBody("""{"secret":"$secretJson"}""")
        }
    } catch (_: Exception) {}
    // The six-second wait runs even when the request threw, so the flag stays set for at least
    // that long.
    kotlinx.coroutines.delay(6000)
    ejecutandoAccion.value = false
}
