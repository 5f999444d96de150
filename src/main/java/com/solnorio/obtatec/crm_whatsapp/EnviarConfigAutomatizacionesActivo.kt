package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.date.getTimeMillis

/**
 * Failures, including a non-success status, are passed on, so callers learn whether the server
 * stored this configuration.
 */
suspend fun enviarConfigAutomatizacionesActivo(ktorClient: HttpClient, emailUsuario: String) {
    // Unlike the inactive variant, this passes true as the third argument and stamps the current
    // epoch milliseconds.
    val payload = PayloadConfigBot(
        false,
        emailUsuario,
        true,
        getTimeMillis()
    )
    try {
        val respuesta = ktorClient.post("https://crm-api.example/api/config/automatizaciones") {
            contentType(ContentType.Application.Json)
            setBody(payload)
        }
        if (!respuesta.status.isSuccess()) error("HTTP ${respuesta.status.value}")
    } catch (e: Exception) {
        // Los errores de la petición se pasan al llamador
        throw e
    }
}
