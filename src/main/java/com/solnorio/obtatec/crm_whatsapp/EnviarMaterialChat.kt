/*
 * Sends a catalogue item to the active chat. It signals composing presence over the socket, posts
 * an image or text payload as JSON, waits, then runs the follow-up sequence for any selected
 * template. Cleanup always runs on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.MaterialItem
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// 🚀 MÓDULO DE ENVÍO DE MATERIAL (ASÍNCRONO MÓVIL/PC)
suspend fun enviarMaterialChat(
    socketInstance: CrmSocket?,
    chatActivo: String,
    emailUsuario: String,
    tieneImagen: Boolean,
    mat: MaterialItem,
    textoPromocional: String,
    ktorClient: HttpClient,
    plantillaSeleccionada: PlantillaCrm?,
    despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    mensajeEnviandoIndex: MutableState<Int?>
) {
    // Set only after the post succeeds, so the finally block closes the modal only on a successful
    // send.
    var enviado = false
    try {
        socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)

        if (tieneImagen) {
            val payloadMedia = PayloadMediaCrm(emailUsuario, chatActivo, mat.imagenUrl, mat.imagenUrl, textoPromocional)
            ktorClient.post("https://crm-api.example/send-image") {
                contentType(ContentType.Application.Json); setBody(payloadMedia)
            }
        } else {
            val payload = MensajeEnvioCrm(emailUsuario, chatActivo, textoPromocional)
            ktorClient.post("https://crm-api.example/send-text") {
                contentType(ContentType.Application.Json); setBody(payload)
            }
        }
        // A later failure in the delay or follow-up sequence still counts as sent.
        enviado = true
        delay(600)

        // 🚀 DESPACHA LA SECUENCIA POSTERIOR TRAS LA ESPERA
        plantillaSeleccionada?.let { despacharSecuenciaPosterior(it) }
    } catch (e: Exception) {
        // Rethrowing cancellation lets the coroutine stop as expected, and the finally block still
        // runs.
        if (e is kotlinx.coroutines.CancellationException) throw e
        // Los errores de envío se registran; el índice se restablece y el modal queda abierto
        println("Error al enviar material: ${e.message}")
    } finally {
        // The Compose state update and the modal callback run on the main dispatcher.
        withContext(Dispatchers.Main) {
            mensajeEnviandoIndex.value = null
            if (!esDesktop && enviado) onCerrar() // Cierra modal al terminar en móviles
        }
    }
}
