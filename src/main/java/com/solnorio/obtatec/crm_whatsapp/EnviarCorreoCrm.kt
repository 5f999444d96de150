/*
 * Sends a CRM email and reflects the outcome in shared Compose state. It builds an HTML body from
 * the message text and the attached material, package and Drive items, then posts it as JSON with
 * the sender, recipients and subject. On success it shows a confirmation, waits, and then clears
 * the form. A non-2xx reply or any thrown exception reports an error instead. Every state change
 * is switched onto Dispatchers.Main, so callers may run this on a background dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun enviarCorreoCrm(
    emailUsuario: String,
    correosDestinoLista: List<String>,
    ktorClient: HttpClient,
    correoMensajeTexto: MutableState<String>,
    materialesAdjuntos: MutableState<Set<MaterialItem>>,
    paquetesAdjuntos: MutableState<Set<PaqueteItem>>,
    driveAdjuntos: MutableState<Set<DriveItem>>,
    correoAsunto: MutableState<String>,
    exitoCorreo: MutableState<Boolean>,
    enviandoCorreo: MutableState<Boolean>,
    onDismiss: () -> Unit,
    errorCorreo: MutableState<String>
) {
    // Failures in template building, serialization or the request all reach the single catch
    // below, which reports a connection error whatever the cause.
    try {
        val htmlFinal = construirPlantillaCorreoHtml(
            correoMensajeTexto.value,
            materialesAdjuntos.value,
            paquetesAdjuntos.value,
            driveAdjuntos.value
        )

        val payloadCorreo = PayloadCorreoCrm(
            emailUsuario,
            correosDestinoLista,
            correoAsunto.value,
            htmlFinal
        )

        val response = ktorClient.preparePost("https://crm-functions.example/enviarCorreoCRM") {
            contentType(ContentType.Application.Json)
            setBody(payloadCorreo)
        }.execute()

        // Any status from 200 to 299 counts as sent. For example, 204 succeeds, while 302 or 400
        // takes the error branch.
        if (response.status.value in 200..299) {
            withContext(Dispatchers.Main) {
                mostrarExitoCorreo(exitoCorreo, enviandoCorreo)
            }
            // The 1500 ms pause keeps the success state visible before the cleanup below clears
            // the attachments and dismisses the dialog.
            delay(1500)
            withContext(Dispatchers.Main) {
                limpiarAdjuntosCorreo(
                    onDismiss = onDismiss,
                    correoAsunto = correoAsunto,
                    correoMensajeTexto = correoMensajeTexto,
                    materialesAdjuntos = materialesAdjuntos,
                    paquetesAdjuntos = paquetesAdjuntos,
                    driveAdjuntos = driveAdjuntos,
                    exitoCorreo = exitoCorreo
                )
            }
        } else {
            // The body is read off the main thread, before switching context, and is passed to
            // errorRespuestaCorreo together with the response.
            val errorBody = response.bodyAsText()
            withContext(Dispatchers.Main) {
                errorRespuestaCorreo(errorBody, response, enviandoCorreo, errorCorreo)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            errorConexionCorreo(enviandoCorreo, errorCorreo)
        }
    }
}
