/*
 * Fetches a user's plantillas from the remote API as raw response text, returning "[]" whenever
 * the request or reading the body throws.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText

suspend fun loadPlantillas(ktorClient: HttpClient, emailUsuario: String): String {
    return try {
        ktorClient.get {
            url("https://api.example/api/plantillas")
            // Ktor URL-encodes the email into the query string.
            parameter("email", emailUsuario)
        }.bodyAsText()
    } catch (e: Exception) {
        "[]"
    }
}
