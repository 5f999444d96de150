/*
 * Marks a chat as seen by storing the last message time in the contact's document under the user's
 * profile, then notifies a CRM server. On desktop it writes through the Firestore REST API. On
 * other platforms it uses the Firebase SDK. Errors from both steps are swallowed, and the
 * notification waits 1.5 seconds after the write.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.ktorClient
import com.solnorio.obtatec.platform
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.delay

suspend fun marcarVisto(emailUsuario: String, chatTarget: String, ultimaHoraMensaje: String) {
    try {
        // The platform is chosen by a case-insensitive substring match on its name.
        if (platform.name.contains("Desktop", ignoreCase = true)) {
            val token = LousmFirebase.obtenerIdToken()
            val urlDocumento = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$chatTarget"

            val body = """{"fields":{"vistoPorMi":{"stringValue":"$ultimaHoraMensaje"}}}"""

            // The update mask limits the PATCH to vistoPorMi, so the contact's other fields stay
            // untouched.
            val resPatch = ktorClient.patch("$urlDocumento?updateMask.fieldPaths=vistoPorMi") {
                // With a null token the request is sent without an Authorization header.
                token?.let { header("Authorization", "Bearer $it") }
                contentType(ContentType.Application.Json)
                setBody(body)
            }

            // SI FALLA AL MARCAR VISTO (404), CREAMOS EL DOCUMENTO DE INMEDIATO
            if (resPatch.status.value == 404) {
                // This retries the same body without the mask, so the document's fields become
                // just vistoPorMi.
                ktorClient.patch(urlDocumento) {
                    token?.let { header("Authorization", "Bearer $it") }
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            }
        } else {
            // With merge = true the document is created if absent, and other existing fields are
            // kept.
            Firebase.firestore.collection("user_profiles")
                .document(emailUsuario)
                .collection("crm_contactos")
                .document(chatTarget)
                .set(mapOf("vistoPorMi" to ultimaHoraMensaje), merge = true)
        }
    } catch (e: Exception) {
        // Un fallo al guardar no impide el aviso al servidor
    }

    // Espera 1.5 segundos antes de avisar al servidor
    delay(1500)

    // Avisa al servidor que el chat fue visto
    try {
        // This runs whether or not the write above succeeded.
        ktorClient.post("https://crm-api.example/api/marcar-visto") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("email" to emailUsuario, "numero" to chatTarget))
        }
    } catch (e: Exception) {
        // Los errores del aviso se ignoran
    }
}
