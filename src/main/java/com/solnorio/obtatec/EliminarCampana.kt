/*
 * Deletes a campaign by sending a DELETE for its id to the Graph API, with the token as the
 * access_token parameter. It then hands the outcome to the main thread. Success goes to
 * EliminarCampanaTask and any exception goes to EliminarCampanaError. Both receive the shared
 * state holders for the campaign list, the pending deletion and the loading flag, and the error
 * path also gets the error message.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun eliminarCampana(
    campanaTarget: CampanaMeta,
    tokenMeta: String,
    campanas: MutableState<List<CampanaMeta>>,
    campanaABorrar: MutableState<CampanaMeta?>,
    estaCargando: MutableState<Boolean>,
    mensajeError: MutableState<String?>
) {
    // Network failures, bodies that are not JSON and API errors all end in EliminarCampanaError on
    // the main thread.
    try {
        // A new client is made for each call and closed in finally, so it is released even when
        // the request throws, before the body is parsed.
        val client = HttpClient()
        val body = try {
            client.delete("https://graph.facebook.com/v26.0/${campanaTarget.id}") {
                parameter("access_token", tokenMeta)
            }.bodyAsText()
        } finally {
            client.close()
        }
        body.also { res ->
            val json = Json { ignoreUnknownKeys = true }.parseToJsonElement(res).jsonObject
            // The API reports failures through an "error" object in the body
            if (json.containsKey("error")) throw Exception(json["error"]?.jsonObject?.get("message")?.jsonPrimitive?.content)
        }
        // State is touched only after the body passed the error check, so a failed delete never
        // reaches EliminarCampanaTask.
        withContext(Dispatchers.Main) {
            EliminarCampanaTask(campanas, campanaTarget, campanaABorrar, estaCargando).run()
        }
    } catch (e: Exception) { withContext(Dispatchers.Main) { EliminarCampanaError(e, mensajeError, campanaABorrar, estaCargando).run() } }
}
