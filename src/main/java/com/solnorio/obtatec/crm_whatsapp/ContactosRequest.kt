/*
 * Fetches one user's contacts as raw text: run sends a GET with the email as a query parameter and
 * returns the response body.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod

class ContactosRequest(
    private val ktorClient: HttpClient,
    private val emailUsuario: String
) {
    suspend fun run(): String? {
        return try {
            val urlString = "https://crm-api.example/api/contactos"

            val response = ktorClient.request {
                url(urlString)
                parameter("email", emailUsuario)
                method = HttpMethod.Get
            }

            response.bodyAsText()
        } catch (e: Exception) {
            // Any failure in sending or reading becomes null, with no error detail.
            null
        }
    }
}
