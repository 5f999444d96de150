package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Same endpoint as the active variant, and failures are likewise passed on.
 */
suspend fun enviarConfigAutomatizacionesInactivo(ktorClient: HttpClient, emailUsuario: String) {
    // Only the first two arguments are given; the other fields keep PayloadConfigBot's own values.
    val payload = PayloadConfigBot(
        false,
        emailUsuario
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
