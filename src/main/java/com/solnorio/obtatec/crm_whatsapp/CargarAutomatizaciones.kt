/*
 * Fetches the user's automatizaciones from the CRM API after a 2.5-second pause, decodes the JSON
 * list, and hands it to actualizarAutomatizaciones on the main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun cargarAutomatizaciones(
    ktorClient: HttpClient,
    emailUsuario: String,
    jsonParser: Json,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit
) {
    delay(2500)

    // A network or decoding failure is swallowed, so the callback is not called and CacheCRM keeps
    // its previous list.
    try {
        // Encoding keeps characters such as + or @ inside the email parameter.
        val url = "https://crm-api.example/api/automatizaciones?email=${emailUsuario.encodeURLParameter()}"
        val res = ktorClient.request(url) { method = HttpMethod.Get }.bodyAsText()
        val listaServer = jsonParser.decodeFromString<List<AutomatizacionCrm>>(res)
        withContext(Dispatchers.Main) {
            actualizarAutomatizaciones(onUpdateAutomatizaciones, listaServer)
        }
    } catch (e: Exception) {
        // Fallamos silencioso en background
    }
}
