package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

suspend fun obtenerEtiquetas(ktorClient: HttpClient, emailUsuario: String): String {
    var url="https://crm-api.example/api/etiquetas"

    try {
        // Se usa Ktor Client para realizar la petición GET a la URL.
        val response: HttpResponse = ktorClient.get(
            urlString = url // Solo se añade la URL base
        ) {
            // The email is sent URL-encoded as the email query parameter.
            parameter("email", emailUsuario)
        }
            return response.bodyAsText()


    } catch (e: Exception) {
        // On any exception callers get "[]", the same as an empty result.
        return "[]"
    }
}
