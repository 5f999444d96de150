/*
 * Saves the user's hidden filter set to a Firestore document: on desktop through a REST PATCH with
 * a bearer token, elsewhere through the Firebase SDK.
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

suspend fun guardarFiltrosOcultos(
    esDesktop: Boolean,
    emailUsuario: String,
    nuevosOcultos: Set<String>,
    ktorClient: HttpClient
) {
    try {
        if (esDesktop) {
            val idToken = LousmFirebase.obtenerIdToken()
            val url =
                "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_config/filtros_ocultos"
            // Each value becomes a Firestore stringValue object; an empty set yields an empty
            // values array, storing an empty list.
            val valoresJson = nuevosOcultos.joinToString(",") {
                // Escape backslashes and quotes so the value stays a valid JSON string
                val escapado = it.replace("\\", "\\\\").replace("\"", "\\\"")
                """{"stringValue": "$escapado"}"""
            }
            // The update mask limits the write to the ocultos field, so other fields in the
            // document are kept.
            ktorClient.patch("$url?updateMask.fieldPaths=ocultos") {
                // When no token is returned, the request is sent without an Authorization header.
                idToken?.let { header("Authorization", "Bearer $it") }
                contentType(ContentType.Application.Json)
                setBody("""{"fields":{"ocultos":{"arrayValue":{"values":[$valoresJson]}}}}""")
            }
        } else {
            // set replaces the whole document, and the set's iteration order becomes the stored
            // list order.
            Firebase.firestore
                .collection("user_profiles").document(emailUsuario)
                .collection("crm_config").document("filtros_ocultos")
                .set(mapOf("ocultos" to nuevosOcultos.toList()))
        }
    } catch (e: Exception) {
        // Errors while saving the hidden filters are ignored
    }
}
