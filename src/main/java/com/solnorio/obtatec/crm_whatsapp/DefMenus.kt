package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

suspend fun obtenerMenus(ktorClient: HttpClient, emailUsuario: String): String {
    var url="https://crm-api.example/api/menus"

    try {
        // Se usa Ktor Client para realizar la petición GET a la URL.
        val response: HttpResponse = ktorClient.get(
            urlString = url // Solo se añade la URL base
        ) {
            // Ktor URL-encodes the email and appends it as ?email= to the base URL.
            parameter("email", emailUsuario)
        }
            return response.bodyAsText()


    } catch (e: Exception) {
        // Errors collapse to an empty JSON array, so callers always get parseable text.
        return "[]"
    }
}
