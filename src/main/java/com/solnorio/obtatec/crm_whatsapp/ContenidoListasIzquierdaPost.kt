package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

internal class ContenidoListasIzquierdaPost(
    private val ktorClient: HttpClient,
    private val emailUsuario: String
) {
    suspend fun enviar() {
        // Failures, including non-success responses, are passed on to the caller.
        // Payload always carries true together with this user's email.
        val respuesta = ktorClient.post("https://crm-api.example/api/config/automatizaciones") { header("Content-Type", "application/json"); setBody(PayloadConfigBot(true, emailUsuario)) }
        if (!respuesta.status.isSuccess()) error("HTTP ${respuesta.status.value}")
    }
}
