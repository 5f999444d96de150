/*
 * Sends a manual menu dispatch request: each of the four strings is escaped, placed into a
 * hand-built JSON object and POSTed with the given Ktor client. Any exception is printed and
 * swallowed, so callers get no result or error back.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

suspend fun despacharMenuManual(
    ktorClient: HttpClient,
    emailUsuario: String,
    numeroTarget: String,
    idMenu: String,
    idNodoLocal: String
) {
    val urlString = "https://backend.example/api/despachar-menu-manual"

    // Construimos el JSON a mano
    val body = """{"email":"${escaparJson(emailUsuario)}", "numero":"${escaparJson(numeroTarget)}", "idMenu":"${escaparJson(idMenu)}", "idNodoLocal":"${escaparJson(idNodoLocal)}"}"""

    try {
        ktorClient.post(urlString) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    } catch (e: Exception) {
        // The failure is only printed; the function still returns normally.
        e.printStackTrace()
    }
}

// Escapa comillas, barras y caracteres de control para insertar el valor dentro de una cadena JSON
private fun escaparJson(valor: String): String = buildString {
    for (c in valor) {
        when {
            c == '"' -> append("\\\"")
            c == '\\' -> append("\\\\")
            c < ' ' -> append("\\u%04x".format(c.code))
            else -> append(c)
        }
    }
}
