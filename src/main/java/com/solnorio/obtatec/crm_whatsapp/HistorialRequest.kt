/*
 * Fetches one user's history as raw text: run sends a GET with the email and, when present, a
 * desdeIso value, then returns the body, or null on any exception.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod

class HistorialRequest(
    private val ktorClient: HttpClient,
    private val emailUsuario: String,
    private val desdeIsoFinal : String
) {

    suspend fun run(): String? {
        return try {
            val urlString = "https://crm-api.example/api/historial"

            val response = ktorClient.request {
                url(urlString)
                parameter("email", emailUsuario)
                // A blank desdeIsoFinal leaves out the desdeIso parameter entirely, so the request
                // then carries only the email.
                if (desdeIsoFinal.isNotBlank()) {
                    parameter("desdeIso", desdeIsoFinal)
                }
                method = HttpMethod.Get
            }

            response.bodyAsText()
        } catch (e: Exception) {

            null
        }
    }
}
