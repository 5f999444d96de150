/*
 * Adds a material to a user's unlocked accesses and writes the full list to that user's Firestore
 * profile over REST. The outcome is reported through callbacks on the main thread. Any exception
 * thrown during token lookup or the request leads to an error toast instead.
 */
package com.solnorio.obtatec

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun desbloqueoMaterialLousmCoinActualizarAccesos(
    misAccesos: List<String>,
    material: MaterialItem,
    emailUsuario: String,
    ktorClient: HttpClient,
    onDesbloqueoExitoso: (List<String>) -> Unit,
    onMostrarToast: (String, String) -> Unit
) {
    try {
        // distinct keeps one copy of an id that is already unlocked, so ["a","b"] plus "b" stays
        // ["a","b"].
        val nuevosAccesos = (misAccesos + material.id).distinct()
        val idToken = LousmFirebase.obtenerIdToken()
        val urlPerfil = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/" + emailUsuario
        val formatoArray = nuevosAccesos.joinToString(",") { "{\"stringValue\": \"$it\"}" }
        val bodyAccesos = "{\"fields\":{\"accesos\":{\"arrayValue\":{\"values\":[" + formatoArray + "]}}}}"

        // The update mask limits the PATCH to accesos, replacing that array with the whole list.
        ktorClient.patch(urlPerfil + "?updateMask.fieldPaths=accesos") {
            // When no token is available, the request is sent without an Authorization header.
            idToken?.let { token -> header("Authorization", "Bearer $token") }
            contentType(ContentType.Application.Json)
            setBody(bodyAccesos)
        }

        withContext(Dispatchers.Main) {
            onDesbloqueoExitoso(nuevosAccesos)
            onMostrarToast("¡Lección Desbloqueada!", "Ya puedes verla en tu panel. ¡Sigue consiguiendo coins!")
        }
    } catch (_: Exception) {
        withContext(Dispatchers.Main) {
            onMostrarToast("Error de Red", "No se pudo actualizar tu panel. Intenta de nuevo.")
        }
    }
}
