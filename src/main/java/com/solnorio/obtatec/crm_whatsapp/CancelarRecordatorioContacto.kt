/*
 * Asks the server to cancel a contact's reminder with a DELETE call carrying the user's email and
 * the contact number. Only after that call returns without throwing is the contact's entry removed
 * from the shared reminder map, on the main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// RUTA: com/solnorio/obtatec/crm_whatsapp/CancelarRecordatorioContacto.kt
suspend fun cancelarRecordatorioContacto(
    ktorClient: HttpClient,
    emailUsuario: String,
    numeroTarget: String,
    recordatoriosActivosContactos: MutableMap<String, Pair<Long, String>>
) {
    // If the request throws, the exception is swallowed and the map entry stays.
    try {
        val urlCancelarRecordatorio = "https://crm-api.example/api/cancelar-recordatorio-cliente"
        ktorClient.delete {
            url(urlCancelarRecordatorio)
            parameter("email", emailUsuario)
            parameter("numero", numeroTarget)
        }
        withContext(Dispatchers.Main) {
            recordatoriosActivosContactos.remove(numeroTarget)
        }
    } catch (_: Exception) {}
}
