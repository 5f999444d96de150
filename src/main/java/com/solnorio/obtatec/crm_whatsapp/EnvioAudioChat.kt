/*
 * Uploads recorded audio bytes to chat storage as an "ogg" file, then posts a JSON payload with
 * the user email, active chat and download link to the CRM audio endpoint. Whether or not the
 * upload succeeds, the sending flag is reset on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun envioAudioChat(
    bytesAudio: ByteArray,
    emailUsuario: String,
    chatActivo: String,
    ktorClient: HttpClient,
    onSetEnviandoMensaje: (Boolean) -> Unit
) {
    try {
        val linkDescarga = subirArchivoChatStorage(bytesAudio, emailUsuario, "ogg")
        // A null link means the upload produced nothing, so the POST is skipped and only the flag
        // is reset.
        if (linkDescarga != null) {
            val payload = PayloadAudioCrm(emailUsuario, chatActivo, linkDescarga)
            ktorClient.post("https://crm-api.example/send-audio") {
                header("Content-Type", "application/json")
                setBody(payload)
            }
        }
        // The callback updates UI state, so it runs on the main dispatcher.
        withContext(Dispatchers.Main) { onSetEnviandoMensaje(false) }
    } catch (e: Exception) {
        e.printStackTrace()
        // On failure the sending state is still cleared on the main thread
        withContext(Dispatchers.Main) { marcarEnvioTerminado(onSetEnviandoMensaje) }
    }
}
