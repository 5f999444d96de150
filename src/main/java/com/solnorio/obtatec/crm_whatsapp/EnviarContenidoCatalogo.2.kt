/*
 * Sends a catalog package to the active chat: emits typing presence, posts a media or text
 * payload, pauses, then dispatches any selected follow-up template. The finally block calls
 * cerrarTrasEnvio on the main dispatcher, after success or an exception.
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

// =========================================================================================
// ENVIAR CONTENIDO (PAQUETES)
// =========================================================================================
suspend fun enviarContenidoCatalogo(
    socketInstance: CrmSocket?,
    chatActivo: String,
    emailUsuario: String,
    pack: PaqueteItem,
    isVideo: Boolean,
    textoFinal: String,
    ktorClient: HttpClient,
    plantillaSeleccionada: PlantillaCrm?,
    despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    paqueteEnviandoIndex: MutableState<Int?>
) {
    try {
        socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)

        // Media goes out only when the package opts in and has a non-blank local image id;
        // otherwise only the text is posted.
        if (pack.usarImagenEnvio && pack.localImageId.isNotBlank()) {
            val endpointAPI = if (isVideo) "send-video" else "send-image"
            // The id fills the video slot when isVideo is true and the image slot otherwise, and
            // the other slot is empty.
            val payloadMedia = PayloadMediaCrm(emailUsuario, chatActivo, if (!isVideo) pack.localImageId else "", if (isVideo) pack.localImageId else "", textoFinal)
            ktorClient.post("https://backend.example/$endpointAPI") { contentType(ContentType.Application.Json); setBody(payloadMedia) }
        } else {
            val payload = MensajeEnvioCrm(emailUsuario, chatActivo, textoFinal)
            ktorClient.post("https://backend.example/send-text") { contentType(ContentType.Application.Json); setBody(payload) }
        }

        // The follow-up sequence starts 600 ms after the post returns.
        delay(600)
        plantillaSeleccionada?.let { despacharSecuenciaPosterior(it) }
    } catch (e: Exception) {
    } finally { withContext(Dispatchers.Main) { cerrarTrasEnvio(esDesktop, onCerrar, paqueteEnviandoIndex) } }
}
