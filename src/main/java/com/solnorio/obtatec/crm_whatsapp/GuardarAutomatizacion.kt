/*
 * Saves one automation by POSTing its fields as JSON to the CRM automations endpoint, with newPri
 * in place of the stored priority. The request is built and executed in a single call. A
 * non-success status leads only to a printed message, and other failures lead only to a printed
 * stack trace.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * newPri is the only value the caller chooses; every other field, including orden and activa, is
 * copied from autoColision unchanged.
 */
suspend fun guardarAutomatizacion(
    autoColision: AutomatizacionCrm,
    emailUsuario: String,
    newPri: Int,
    ktorClient: HttpClient
) {
    // Failures, including a non-success status, are logged and not thrown: the caller runs in a
    // UI scope with no handler.
    try {
        // Only the response status is checked; the body is ignored.
        ktorClient.preparePost("https://crm-api.example/api/automatizaciones") {
            // Marks the body as JSON; the request object is encoded by whatever serializer the
            // client has installed.
            contentType(ContentType.Application.Json)
            setBody(
                GuardarAutoRequest(
                    emailUsuario        = emailUsuario,
                    id                  = autoColision.id,
                    palabraClave        = autoColision.palabraClave,
                    condicion           = autoColision.condicion,
                    idPlantilla         = autoColision.idPlantilla,
                    frecuencia          = autoColision.frecuencia,
                    disparador          = autoColision.disparador,
                    ejecutarEnGrupos    = autoColision.ejecutarEnGrupos,
                    activarNotificacion = autoColision.activarNotificacion,
                    omitirSiYaEnviado   = autoColision.omitirSiYaEnviado,
                    prioridad           = newPri,
                    responderSiEtiquetas   = autoColision.responderSiEtiquetas,
                    noResponderSiEtiquetas = autoColision.noResponderSiEtiquetas,
                    activa              = autoColision.activa,
                    orden               = autoColision.orden
                )
            )
        }.execute().let { response ->
            if (!response.status.isSuccess()) {
                // For example, a 404 prints the automation id followed by 404; nothing retries the
                // save.
                println("No se guardó la prioridad de ${autoColision.id}: HTTP ${response.status.value}")
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of being logged as a
        // failed save.
        if (e is kotlinx.coroutines.CancellationException) throw e
        e.printStackTrace()
    }
}
