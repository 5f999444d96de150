/*
 * Sends a catalog email through an HTTP function and drives Compose state from the outcome. It
 * builds an HTML body from the message text and preselected materials, then posts it as JSON with
 * the sender, recipients and subject. A 2xx reply hands the success and sending flags to
 * marcarCorreoEnviado, pauses, then clears the form and calls onDismiss. Any other reply or
 * exception clears the sending flag and stores an error text. Every state write runs on the main
 * dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import com.solnorio.obtatec.crm_whatsapp.PayloadCorreoCrm
import com.solnorio.obtatec.crm_whatsapp.construirPlantillaCorreoHtml

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun enviarCorreoCatalogo(
    materialesPreseleccionados: Set<MaterialItem>,
    emailUsuario: String,
    destinatariosFinales: List<String>,
    ktorClient: HttpClient,
    correoMensajeTexto: MutableState<String>,
    correoAsunto: MutableState<String>,
    exitoCorreo: MutableState<Boolean>,
    enviandoCorreo: MutableState<Boolean>,
    onDismiss: () -> Unit,
    errorCorreo: MutableState<String>
) {
    try {
        val htmlFinal = construirPlantillaCorreoHtml(
            correoMensajeTexto.value,
            materialesPreseleccionados,
            emptySet(),
            emptySet()
        )

        val payloadCorreo = PayloadCorreoCrm(
            emailUsuario,
            destinatariosFinales,
            correoAsunto.value,
            htmlFinal
        )

        val urlCorreo = "https://functions.example/enviarCorreoCRM"
        val response = ktorClient.post(urlCorreo) {
            contentType(ContentType.Application.Json)
            setBody(payloadCorreo)
        }
        // Any status from 200 to 299 counts as sent: 204 succeeds, while 302 or 500 goes to the
        // error branch.
        if (response.status.value in 200..299) {
            withContext(Dispatchers.Main) {
                marcarCorreoEnviado(exitoCorreo, enviandoCorreo)
            }

            // deja ver el aviso de éxito antes de cerrar el modal
            delay(1500)

            // The form is cleared only after the pause, so the next time the modal opens it starts
            // empty.
            withContext(Dispatchers.Main) {
                exitoCorreo.value = false
                correoAsunto.value = ""
                correoMensajeTexto.value = ""
                onDismiss()
            }
        } else {
            // The error text joins the status code and the server's body, for example "Error 500:
            // " followed by that body.
            val errorBody = response.bodyAsText()
            withContext(Dispatchers.Main) {
                enviandoCorreo.value = false
                errorCorreo.value = "Error ${response.status.value}: $errorBody"
            }
        }
    } catch (e: Exception) {
        // A thrown exception gets a fixed message, and its cause is not shown to the user.
        withContext(Dispatchers.Main) {
            enviandoCorreo.value = false
            errorCorreo.value = "Error de conexión al enviar el correo"
        }
    }
}
