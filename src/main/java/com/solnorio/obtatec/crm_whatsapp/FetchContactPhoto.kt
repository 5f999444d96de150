/*
 * Fetches the contact's photo URL and, when it is new and non-blank, sets it on the Compose state
 * and then on the stored contact. Exceptions from the request, parsing or storage are caught, and
 * the call returns quietly.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// --- Obtener y actualizar la foto del contacto por red ---
// urlActual se pasa como State para poder actualizarlo
// desde aquí con urlActual.value = ...
suspend fun fetchContactPhoto(
    ktorClient: HttpClient, jsonParser: Json, repositorio: CrmRepositorio,
    numeroContacto: String, emailUsuario: String, urlActual: MutableState<String?>
) {
    try {
        val response = ktorClient.get("https://crm-api.example/api/foto-perfil") {
            parameter("email", emailUsuario)
            parameter("jid", numeroContacto)
        }
        // The body must be a JSON object; any other body throws and is caught below.
        val json = jsonParser.parseToJsonElement(response.bodyAsText()).jsonObject
        val url = json["url"]?.jsonPrimitive?.contentOrNull
        // A null, blank or unchanged URL causes no state change and no database write.
        if (!url.isNullOrBlank() && url != urlActual.value) {
            withContext(Dispatchers.Main) { urlActual.value = url }
            // Actualizamos la foto del contacto guardado, si existe.
            try {
                // Only an already-saved contact is rewritten, so unknown numbers get no record,
                // and a storage failure leaves the shown URL in place.
                repositorio.obtenerContactoSync(numeroContacto)?.let { contacto ->
                    repositorio.guardarContacto(
                        numero = numeroContacto,
                        nombre = contacto.nombre,
                        fotoUrl = url,
                        rutaFotoLocal = contacto.rutaFotoLocal
                    )
                }
            } catch (ex: Exception) {}
        }
    } catch (e: Exception) {}
}
