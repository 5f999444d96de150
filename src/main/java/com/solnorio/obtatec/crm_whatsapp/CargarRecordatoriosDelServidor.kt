/*
 * Reloads the user's reminders from the server after a fixed wait. The JSON body is decoded into a
 * list, which goes to the caller and to CacheCRM on the main thread. Any network or decoding
 * failure keeps the current list.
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

suspend fun cargarRecordatoriosDelServidor(
    ktorClient: HttpClient,
    emailUsuario: String,
    jsonParser: Json,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit
) {
    delay(2500)
    try {
        // The email is URL-encoded so characters such as "+" or "@" stay intact in the query
        // string.
        val res = ktorClient.get("https://recordatorios-api.example/api/recordatorios?email=${emailUsuario.encodeURLParameter()}")
            .bodyAsText()

        val listaServer = jsonParser.decodeFromString<List<RecordatorioCrm>>(res)

        // The callback and the cache update run together on Main, so both get the same list.
        withContext(Dispatchers.Main) {
            onUpdateRecordatorios(listaServer)
            CacheCRM.recordatorios = listaServer
        }
    } catch (_: Exception) {
        // A failed reload leaves the current list as it is
    }
}
