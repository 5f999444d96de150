package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Sends autoColision as a JSON POST with prioridad replaced by newPri; every other field is copied
 * from it unchanged.
 */
suspend fun guardarAutomatizacion(
    autoColision: AutomatizacionCrm,
    emailUsuario: String,
    newPri: Int,
    ktorClient: HttpClient
) {
    // Exceptions from building or sending the request stop here, so the caller cannot tell whether
    // the save happened.
    try {
        // The response is never read, so its status and body are ignored.
        ktorClient.preparePost("https://crm-api.example/api/automatizaciones") {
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
        }.execute()
    } catch (e: Exception) {
        // request failures are ignored
    }
}
