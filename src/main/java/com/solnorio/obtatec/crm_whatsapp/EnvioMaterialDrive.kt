/*
 * Sends one Drive document to the active chat. It emits a composing presence when a socket exists,
 * records a metric with value 0.0 under the "Drive" label, and posts the payload as JSON. After a
 * 600 ms pause it runs the follow-up sequence of the selected template, if there is one. The Drive
 * send panel is closed in every path that reaches the finally block.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.DriveItem
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// --- ENVÍO DE MATERIAL DE DRIVE ---
suspend fun enviarMaterialDrive(
    socketInstance: com.solnorio.obtatec.CrmSocket?,
    chatActivo: String,
    emailUsuario: String,
    registrarMetrica: (String, String, String, Double) -> Unit,
    doc: DriveItem,
    ktorClient: HttpClient,
    plantillaSeleccionada: PlantillaCrm?,
    payload: MensajeEnvioCrm,
    despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    driveEnviandoIndex: MutableState<Int?>
) {
    try {

        // With a null socket no presence is emitted, but the metric and the send still run.
        socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)

        registrarMetrica(doc.id, doc.name, "Drive", 0.0)

        // 2. Disparar el mensaje al motor
        ktorClient.post("https://crm-api.example/send-text") {
            contentType(ContentType.Application.Json)
            setBody(payload)
        }

        // The follow-up sequence starts at least 600 ms after the post returns.
        delay(600)

        // 3. DESPACHAR A LA RUTA COMPARTIDA
        plantillaSeleccionada?.let { despacharSecuenciaPosterior(it) }

    } catch (e: Exception) {
        // Los errores de envío se registran; el panel se cierra igualmente
        println("Error al enviar material de Drive '${doc.name}': ${e.message}")
    } finally {
        // Closing runs on the main dispatcher, so the UI state in driveEnviandoIndex is reset
        // after success or after a caught exception.
        withContext(Dispatchers.Main) {
            cerrarPanelEnvioDrive(esDesktop,onCerrar ,driveEnviandoIndex)
        }
    }
}
