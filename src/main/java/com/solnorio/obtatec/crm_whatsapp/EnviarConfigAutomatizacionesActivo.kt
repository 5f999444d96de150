package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis

/**
 * Errors are swallowed, so callers never learn whether the server stored this configuration.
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
        ktorClient.post("https://crm-api.example/api/config/automatizaciones") {
            contentType(ContentType.Application.Json)
            setBody(payload)
        }
    } catch (e: Exception) {
        // Los errores de la petición se ignoran
    }
}
