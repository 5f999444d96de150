/*
 * Sends a CRM chat message by emitting a composing presence, posting the payload as JSON, then
 * running the selected template's follow-up sequence, and finally clears the sending marker on the
 * main thread, also closing the view when not on desktop.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CrmSocket
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun enviarMensajeCrm(
    socketInstance: CrmSocket?,
    chatActivo: String,
    emailUsuario: String,
    ktorClient: HttpClient,
    plantillaSeleccionada: PlantillaCrm?,
    payload: MensajeEnvioCrm,
    despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    mensajeEnviandoIndex: MutableState<Int?>
) {
    try {
        // With a null socket no presence is emitted, but the post still goes out.
        socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)
        ktorClient.post("https://crm-api.example/send-text") {
            contentType(ContentType.Application.Json); setBody(payload)
        }
        // Waits 600 ms after the post before any follow-up sequence starts.
        delay(600)
        plantillaSeleccionada?.let { despacharSecuenciaPosterior(it) }
    } catch (e: Exception) {
        // Send errors are ignored; the sending state is still reset below
    } finally {
        // Runs whether the post succeeds or throws, so the sending index is always reset on the
        // main dispatcher.
        withContext(Dispatchers.Main) {
            mensajeEnviandoIndex.value = null; if (!esDesktop) onCerrar()
        }
    }
}
