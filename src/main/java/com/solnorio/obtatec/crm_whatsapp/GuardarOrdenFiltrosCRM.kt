/*
 * Saves a user's CRM filter order to the document user_profiles/<email>/crm_config/orden_filtros,
 * using the Firestore REST API on desktop and the Firebase SDK elsewhere. Both paths write one
 * "orden" array that keeps the ids in the given order, and any exception is swallowed, so callers
 * get no failure signal.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Persiste el nuevo orden de filtros CRM en Firestore
 * Compatible Android y Desktop
 */
suspend fun guardarOrdenFiltrosCRM(
    esDesktop: Boolean,
    emailUsuario: String,
    nuevosIds: List<String>,
    ktorClient: HttpClient
) {
    try {
        if (esDesktop) {
            val token = LousmFirebase.obtenerIdToken()
            val path = "projects/your-project-id/databases/(default)/documents/user_profiles/$emailUsuario/crm_config/orden_filtros"
            val url = "https://firestore.googleapis.com/v1/$path"
            // Escapa comillas y barras para que cada id quede como cadena JSON válida
            val arrayValue = nuevosIds.joinToString(",") {
                "{\"stringValue\": \"${it.replace("\\", "\\\\").replace("\"", "\\\"")}\"}"
            }
            // With ids ["a","b"] the values become [{"stringValue": "a"},{"stringValue": "b"}].
            val body = """{"fields":{"orden":{"arrayValue":{"values":[$arrayValue]}}}}"""
            // The update mask limits the PATCH to "orden", so the document's other fields stay as
            // they are.
            ktorClient.patch("$url?updateMask.fieldPaths=orden") {
                // When no token is available, the request is sent without an Authorization header.
                token?.let { header("Authorization", "Bearer $it") }
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        } else {
            // A set without merge options replaces the whole document with just "orden".
            Firebase.firestore
                .collection("user_profiles")
                .document(emailUsuario)
                .collection("crm_config")
                .document("orden_filtros")
                .set(mapOf("orden" to nuevosIds))
        }
    } catch (e: Exception) { /* silencioso */
    }
}
