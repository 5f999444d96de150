/*
 * Sends one POST with the user's email and a chat number as a hand-built JSON body. Errors are
 * printed and swallowed, so callers never see a failure.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.ktorClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Escapa barras y comillas para que el valor no rompa el JSON
private fun escaparJson(texto: String): String =
    texto.replace("\\", "\\\\").replace("\"", "\\\"")

internal suspend fun EnviarPresencia(
    emailUsuario: String,
    chatSeguro: String
) {
    try {
        // Both values are escaped first, so an email like a"b is sent as a\"b and stays valid
        // JSON.
        val jsonPayload = """{"email":"${escaparJson(emailUsuario)}", "numero":"${escaparJson(chatSeguro)}"}"""
        val response = ktorClient.post("https://crm-api.example/api/suscribir-presencia") {
            contentType(ContentType.Application.Json)
            setBody(jsonPayload)
        }
        println("CRM-PRESENCIA: Solicitud enviada, status: ${response.status}")
    } catch (e: Exception) {
        println("CRM-PRESENCIA ERROR: ${e.message}")
    }
}
