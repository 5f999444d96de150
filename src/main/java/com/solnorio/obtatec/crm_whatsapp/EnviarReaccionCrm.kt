/*
 * Records a reaction in the local store first, then posts it as JSON to a remote endpoint and
 * ignores any send failure.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

suspend fun enviarReaccionCrm(
    repositorio: CrmRepositorio,
    mensaje: MensajeCrm,
    emojiFinal: String,
    emailUsuario: String,
    chatActivo: String,
    emoji: String,
    ktorClient: HttpClient
) {
    // The local update runs before the network call, and nothing undoes it, so the stored reaction
    // stays even when the post fails.
    repositorio.actualizarReaccion(mensaje.id, emojiFinal, true)
    try {
        // The payload carries the raw emoji, while the local store gets emojiFinal; the direction
        // flag is true only when tipo is "out".
        val payloadReact = PayloadReaccion(
            emailUsuario,
            chatActivo,
            mensaje.id,
            emoji,
            (mensaje.tipo == "out")
        )
        val url = "https://reacciones-api.example/api/send-reaction"
        ktorClient.post(url) {
            contentType(ContentType.Application.Json)
            setBody(payloadReact)
        }
    } catch (e: Exception) {
        // Los errores de envío se ignoran
    }
}
