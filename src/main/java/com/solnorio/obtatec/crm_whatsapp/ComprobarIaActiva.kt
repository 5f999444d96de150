/*
 * Reads whether AI handling is enabled for one CRM contact of a user and writes the result into a
 * Compose state on the main dispatcher. On desktop platforms it fetches the contact document
 * through Firestore's REST API with Ktor, attaching an ID token when one is available; on other
 * platforms it uses the Firebase SDK. A non-2xx response, a missing document, an absent field or a
 * failed field read yields false, while any other exception is printed and leaves the state
 * unchanged.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.getPlatform
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// 🔥 LEE Y SINCRONIZA EL ESTADO REAL DE LA IA DEL CONTACTO DIRECTAMENTE DESDE FIRESTORE
suspend fun comprobarIaActiva(
    emailUsuario: String,
    chatActivo: String,
    ktorClient: HttpClient,
    iaManejandoChat: MutableState<Boolean>
) {
    try {
        // 🔥 EN DESKTOP SE LEE POR REST; EN EL RESTO CON EL SDK DE FIRESTORE
        val isDesktop = getPlatform().name.contains("Desktop", ignoreCase = true)

        val iaActivaRemota = if (isDesktop) {
            // ==========================================
            // PETICIÓN REST USANDO KTOR
            // ==========================================
            val idToken = com.solnorio.obtatec.LousmFirebase.obtenerIdToken()

            val url = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$chatActivo"

            val respuestaIa = ktorClient.get(url) {
                // Without a token the request is still sent, just unauthenticated.
                if (idToken != null) {
                    header("Authorization", "Bearer $idToken")
                }
            }

            if (respuestaIa.status.value in 200..299) {
                val cuerpoString = respuestaIa.bodyAsText()
                // Malformed JSON throws here and falls to the outer catch, so the state keeps its
                // previous value.
                val objetoJson = kotlinx.serialization.json.Json.parseToJsonElement(cuerpoString).jsonObject

                // Navegamos por el JSON clásico de Firestore
                val fields = objetoJson["fields"]?.jsonObject
                val valorStr = fields?.get("iaActiva")?.jsonObject?.get("booleanValue")?.jsonPrimitive?.content

                // A null valorStr compares unequal to "true", so a missing field or a non-boolean
                // value gives false.
                valorStr.equals("true", ignoreCase = true)
            } else {
                false
            }

        } else {
            // ==========================================
            // MODO NATIVO: SDK DE FIRESTORE EN ANDROID/IOS
            // ==========================================
            val contactoDoc = Firebase.firestore
                .collection("user_profiles")
                .document(emailUsuario)
                .collection("crm_contactos")
                .document(chatActivo)
                .get()

            if (contactoDoc.exists) {
                try {
                    // If reading the field throws, it is treated as false instead of aborting the
                    // update.
                    contactoDoc.get<Boolean>("iaActiva")
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        }

        // Actualizamos el estado en el hilo principal
        withContext(Dispatchers.Main) {
            iaManejandoChat.value = iaActivaRemota
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}
