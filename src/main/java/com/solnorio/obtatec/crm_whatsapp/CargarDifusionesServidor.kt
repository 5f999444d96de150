package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// Carga desde el servidor las difusiones guardadas del usuario tras una espera inicial
suspend fun cargarDifusionesServidor(
    ktorClient: HttpClient,
    emailUsuario: String?,
    jsonParser: Json,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit
) {
    // Every load waits a fixed 2.5 seconds; cancelling during the wait skips the request.
    delay(2500)
    try {
        val response = ktorClient.get("https://crm-api.example/api/difusiones") {
            parameter("email", emailUsuario)
        }
        val res = response.bodyAsText()

        // A decode failure falls into the catch, leaving the screen and cache unchanged.
        val listaServer = jsonParser.decodeFromString<List<DifusionGuardada>>(res)

        // Callback and cache update run together on the main thread.
        withContext(Dispatchers.Main) {
            onUpdateDifusiones(listaServer)
            CacheCRM.difusiones = listaServer
        }
    } catch (e: Exception) {
        // Los fallos de red o de lectura se ignoran
    }
}
