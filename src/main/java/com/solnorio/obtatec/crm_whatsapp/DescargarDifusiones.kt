/*
 * Waits 2.5 seconds, then fetches the user's broadcast list over HTTP and decodes it as JSON. It
 * then applies the list on the main thread through actualizarDifusionesServidor.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun descargarDifusiones(
    ktorClient: HttpClient,
    emailUsuario: String,
    jsonParser: Json,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit
) {
    delay(2500L)
    // If the request or decoding throws, the callback is never called and the cache keeps its
    // previous list.
    try {
        // The email is URL-encoded so characters such as + or @ stay intact in the query string.
        val res = ktorClient.get("https://crm-api.example/api/difusiones?email=" + URLEncoder.encode(emailUsuario, "UTF-8")).bodyAsText()
        val listaServer = jsonParser.decodeFromString<List<DifusionGuardada>>(res)
        // The callback and the cache write both run on Dispatchers.Main.
        withContext(Dispatchers.Main) {
            actualizarDifusionesServidor(onUpdateDifusiones, listaServer)
        }
    } catch (e: Exception) {
        // Ignoramos errores de red o de formato
    }
}
