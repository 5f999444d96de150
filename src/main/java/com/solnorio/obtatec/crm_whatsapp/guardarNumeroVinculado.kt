/*
 * Stores the user's linked phone number in Firestore under
 * user_profiles/<email>/crm_config/numero_vinculado, using a REST request on Desktop and the
 * Firebase SDK on other platforms.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.ktorClient
import com.solnorio.obtatec.platform
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

suspend fun guardarNumeroVinculado(emailUsuario: String, numeroCompleto: String) {
    // Exceptions from either path are swallowed, so the caller learns nothing when the write
    // fails.
    try {
        // En Desktop usamos REST API
        if (platform.name.contains("Desktop", ignoreCase = true)) {
            val token = LousmFirebase.obtenerIdToken()
            val url = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$emailUsuario/crm_config/numero_vinculado"
            // Escapar comillas y barras para no romper el JSON
            val numeroEscapado = numeroCompleto.replace("\\", "\\\\").replace("\"", "\\\"")
            // Field values use Firestore's typed REST form, and the escaping above keeps a quote
            // or backslash in the number inside the JSON string.
            val body = """{"fields":{"numero":{"stringValue":"$numeroEscapado"}}}"""
            // The update mask limits the PATCH to numero, which leaves the document's other fields
            // alone, and the bearer token is added only if one was obtained.
            ktorClient.patch("$url?updateMask.fieldPaths=numero") {
                if (token != null) header("Authorization", "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        } else {
            // merge = true likewise keeps the document's other fields.
            Firebase.firestore
                .collection("user_profiles")
                .document(emailUsuario)
                .collection("crm_config")
                .document("numero_vinculado")
                .set(mapOf("numero" to numeroCompleto), merge = true)
        }
    } catch (e: Exception) { /* silencioso */ }
}
