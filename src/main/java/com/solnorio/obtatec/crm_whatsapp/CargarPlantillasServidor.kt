/*
 * Waits 2.5 seconds, fetches the user's templates as JSON, and on the main thread passes the
 * decoded list to the caller and CacheCRM.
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

// --- CARGA FONDO ---
suspend fun cargarPlantillasServidor(
    ktorClient: HttpClient,
    emailUsuario: String,
    jsonParser: Json,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit
) {
    delay(2500)
    // Any request or decoding failure skips the update, so the callback and cache keep their
    // previous contents.
    try {
        // The email is URL-encoded so characters such as @ or + stay intact as a query value.
        val res = ktorClient.get("https://plantillas-api.example/api/plantillas?email=${emailUsuario.encodeURLParameter()}").bodyAsText()
        val listaServer = jsonParser.decodeFromString<List<PlantillaCrm>>(res)
        withContext(Dispatchers.Main) { onUpdatePlantillas(listaServer); CacheCRM.plantillas = listaServer }
    } catch (e: Exception) { }
}
