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

/**
 * Whether the send succeeds or throws, the finally block resets the bulk-send state through
 * LimpiarSeleccionDriveCoroutine.
 */
internal suspend fun enviarMensajeCrm(
    socketInstance: CrmSocket?,
    chatActivo: String,
    emailUsuario: String,
    driveSeleccionadosCRM: Set<DriveItem>,
    ktorClient: HttpClient,
    plantillaSeleccionada: PlantillaCrm?,
    registrarMetrica: (String, String, String, Double) -> Unit,
    payload: MensajeEnvioCrm,
    despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    onDriveSelect: (Set<DriveItem>) -> Unit,
    enviandoMasivoDrive: MutableState<Boolean>
) {
    try {
        // With a null socket the presence update is skipped and the send still proceeds.
        socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)

        // Registra una métrica por cada archivo de Drive seleccionado
        driveSeleccionadosCRM.forEach { drive ->
            registrarMetrica(drive.id, drive.name, "Drive", 0.0)
        }

        ktorClient.post("https://crm-api.example/send-text") {
            contentType(ContentType.Application.Json)
            setBody(payload)
        }

        // The follow-up sequence starts 600 ms after the POST returns, and only when a template is
        // selected.
        delay(600)

        plantillaSeleccionada?.let { plantilla ->
            despacharSecuenciaPosterior(plantilla)
        }
    } catch (e: Exception) {
        // Fallo silencioso del canal HTTP
    } finally {
        // Switches to Main because LimpiarSeleccionDriveCoroutine writes MutableState and invokes UI
        // callbacks.
        withContext(Dispatchers.Main) {
            LimpiarSeleccionDriveCoroutine(
                esDesktop = esDesktop,
                onCerrar = onCerrar,
                onDriveSelect = onDriveSelect,
                enviandoMasivoDrive = enviandoMasivoDrive
            )()
        }
    }
}
