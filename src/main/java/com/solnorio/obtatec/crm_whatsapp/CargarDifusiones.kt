/*
 * Fetches a user's saved broadcasts over HTTP, decodes them, and publishes the list to a callback
 * and to CacheCRM.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun cargarDifusiones(
    ktorClient: HttpClient,
    emailUsuario: String,
    jsonParser: Json,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit
) {
    // Fixed 2.5-second wait before requesting.
    delay(2500)
    try {
        // URL-encoding keeps characters like + in the email intact in the query.
        ktorClient.get("https://api.example/api/difusiones?email=${emailUsuario.encodeURLParameter()}").let { res ->
            val serverRes = res.bodyAsText()
            val listaServer = jsonParser.decodeFromString<List<DifusionGuardada>>(serverRes)
            
            // The callback and the cache update on the main dispatcher; a network or decode
            // exception skips both silently.
            withContext(Dispatchers.Main) {
                onUpdateDifusiones(listaServer)
                CacheCRM.difusiones = listaServer
            }
        }
    } catch (_: Exception) { }
}
