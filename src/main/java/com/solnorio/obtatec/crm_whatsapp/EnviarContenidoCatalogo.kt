/*
 * Sends a catalog package to the active chat. It first signals typing presence over the socket,
 * then posts to the CRM HTTP API either a media message (an image or video id with a caption) or a
 * plain text message. After a short wait it runs the follow-up template sequence if one is
 * selected. In every case it then closes the panel on desktop and clears the sending index.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.PaqueteItem
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun enviarContenidoCatalogo(
    socket: CrmSocket?,
    chatActivo: String,
    emailUsuario: String,
    pack: PaqueteItem,
    isVideo: Boolean,
    textoPromocional: String,
    ktorClient: HttpClient,
    plantillaSeleccionada: PlantillaCrm?,
    despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    paqueteEnviandoIndex: MutableState<Int?>
) {
    try {
        socket?.emitirPresencia(chatActivo, "composing", emailUsuario)
        // Media goes only when the package opts into sharing its image and has a non-blank id;
        // otherwise the promotional text is sent alone.
        if (pack.usarImagenCompartir && pack.localImageId.isNotBlank()) {
            val endpointAPI = if (isVideo) "send-video" else "send-image"
            // The one id fills either image_id or video_id, and the other is left empty, so each
            // request carries a single media field.
            val payloadMedia = PayloadMediaCrm(
                usuario_email = emailUsuario,
                chat_id = chatActivo,
                image_id = if (!isVideo) pack.localImageId else "",
                video_id = if (isVideo) pack.localImageId else "",
                caption = textoPromocional
            )
            ktorClient.post("https://crm-api.example/$endpointAPI") {
                contentType(ContentType.Application.Json)
                setBody(payloadMedia)
            }
        } else {
            val payload = MensajeEnvioCrm(
                usuario_email = emailUsuario,
                chat_id = chatActivo,
                respuesta_ia = textoPromocional
            )
            ktorClient.post("https://crm-api.example/send-text") {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
        }
        // The 600 ms pause makes the follow-up template sequence start after the catalog message
        // has been posted.
        delay(600)
        plantillaSeleccionada?.let { despacharSecuenciaPosterior(it) }
    } catch (e: Exception) {
        // Send errors are ignored; the panel state is reset below either way.
    } finally {
        // The Compose state and the close callback are handled on the main dispatcher, after
        // success or after any caught exception.
        withContext(Dispatchers.Main) {
            if (esDesktop) onCerrar()
            paqueteEnviandoIndex.value = null
        }
    }
}
