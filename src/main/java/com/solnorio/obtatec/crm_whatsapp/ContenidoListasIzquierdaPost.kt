package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody

internal class ContenidoListasIzquierdaPost(
    private val ktorClient: HttpClient,
    private val emailUsuario: String
) {
    suspend fun enviar() {
        // Any exception is caught and dropped, so callers never see a failure.
        try {
            // Payload always carries true together with this user's email.
            ktorClient.post("https://crm-api.example/api/config/automatizaciones") { header("Content-Type", "application/json"); setBody(PayloadConfigBot(true, emailUsuario)) }
        } catch (e: Exception) {}
    }
}
