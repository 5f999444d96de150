/*
 * Fetches a user's recordatorios with one GET and returns the body text unparsed, so callers must
 * parse it; any thrown exception yields "[]".
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText

suspend fun loadRecordatorios(ktorClient: HttpClient, emailUsuario: String): String {
    // The fallback is an empty JSON array, so callers can parse success and failure the same way.
    return try {
        ktorClient.get {
            url("https://api.example/api/recordatorios")
            parameter("email", emailUsuario)
        }.bodyAsText()
    } catch (e: Exception) {
        "[]"
    }
}
