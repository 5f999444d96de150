/*
 * Fetches the user's automations as raw response text from a fixed endpoint, with the email as a
 * query parameter; parsing is left to the caller.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText

suspend fun obtenerAutomatizacionesCrm(
    ktorClient: HttpClient,
    emailUsuario: String
): String {
    return try {
        val urlApi = "https://crm-api.example/api/automatizaciones"
        val respuesta = ktorClient.get {
            url(urlApi)
            parameter("email", emailUsuario)
        }
        // The status code is not checked here, so an error body is returned as is unless the
        // client throws.
        respuesta.bodyAsText()
    } catch (e: Exception) {
        // Any failure yields an empty JSON array
        "[]"
    }
}
