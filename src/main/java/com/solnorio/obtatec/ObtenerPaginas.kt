/*
 * Fetches the Facebook pages that the token's owner manages, so the user can pick one for an ad.
 * It asks the Graph API for each page's id, name, page token and picture, and turns the JSON reply
 * into PaginaFacebook values. An error object in the reply is thrown as an exception that carries
 * its message.
 */
package com.solnorio.obtatec

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Páginas de Facebook que administra el usuario (Graph /me/accounts), para elegir la del anuncio.
// Un error de Meta se lanza con su mensaje.
suspend fun obtenerPaginas(tokenMeta: String): List<PaginaFacebook> {
    val cliente = HttpClient()
    // The client exists only for this one call. The finally block closes it whether the request
    // succeeds or throws.
    val respuesta = try {
        cliente.get("https://graph.facebook.com/v26.0/me/accounts") {
            parameter("fields", "id,name,access_token,picture{url}")
            parameter("access_token", tokenMeta)
        }.bodyAsText()
    } finally { cliente.close() }
    val root = Json.parseToJsonElement(respuesta).jsonObject
    root["error"]?.let { throw Exception(it.jsonObject["message"]?.jsonPrimitive?.content ?: "Error desconocido de Meta") }
    // A reply with no data array gives an empty list. Missing fields fall back to empty strings,
    // or to "Sin nombre" for the name. The picture URL is read from the nested picture.data.url.
    return root["data"]?.jsonArray?.map { item ->
        val obj = item.jsonObject
        PaginaFacebook(
            obj["id"]?.jsonPrimitive?.content ?: "",
            obj["name"]?.jsonPrimitive?.content ?: "Sin nombre",
            obj["access_token"]?.jsonPrimitive?.content ?: "",
            pictureUrl = obj["picture"]?.jsonObject?.get("data")?.jsonObject?.get("url")?.jsonPrimitive?.content ?: ""
        )
    } ?: emptyList()
}
