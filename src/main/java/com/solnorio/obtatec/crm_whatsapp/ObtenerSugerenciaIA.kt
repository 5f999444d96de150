/*
 * Posts the user email, chat number and optional reply text as JSON to get an AI reply suggestion,
 * then passes the returned sugerencia field to the UI state on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun obtenerSugerenciaIA(
    emailUsuario: String,
    chatActivo: String,
    mensajeAResponder: MensajeCrm?,
    ktorClient: HttpClient,
    jsonParser: Json,
    cargandoSugerenciaIA: MutableState<Boolean>,
    sugerenciaIA: MutableState<String>
) {
    try {
        val payloadIA = mutableMapOf("email" to emailUsuario, "numero" to chatActivo)
        if (mensajeAResponder != null) {
            // Messages without text still send a fixed placeholder as the text to answer.
            val texto = mensajeAResponder.texto ?: "[Archivo adjunto/multimedia]"
            payloadIA["textoAResponder"] = texto
        }

        val response = ktorClient.post("https://crm-api.example/api/ia/sugerir-respuesta") {
            contentType(ContentType.Application.Json)
            setBody(payloadIA)
        }

        val res = response.bodyAsText()
        val json = jsonParser.parseToJsonElement(res).jsonObject
        // A missing key yields null, which is passed on; a body that is not a JSON object throws
        // into the catch.
        val sugerencia = json["sugerencia"]?.jsonPrimitive?.content

        withContext(Dispatchers.Main) {
            mostrarSugerenciaIA(sugerencia, cargandoSugerenciaIA, sugerenciaIA)
        }
    } catch (e: Exception) {
        // On any failure, only the loading flag is cleared.
        withContext(Dispatchers.Main) {
            ocultarCargaSugerenciaIA(cargandoSugerenciaIA)
        }
    }
}
