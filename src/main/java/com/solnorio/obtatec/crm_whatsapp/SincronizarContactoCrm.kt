package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sincroniza el nombre de un contacto CRM con el repositorio local + Firestore.
 * Usa un PATCH REST en Desktop o el set() nativo en Android.
 */
suspend fun sincronizarContactoCrm(
    repositorio: com.solnorio.obtatec.bd.CrmRepositorio,
    numeroTarget: String,
    nombreFinal: String,
    fotoTarget: String?,
    esDesktop: Boolean,
    emailUsuario: String,
    ktorClient: HttpClient,
    onTriggerEtiquetas: () -> Unit
) {
    // Any exception from the local save or the Desktop PATCH skips onTriggerEtiquetas.
    try {
        val contactoLocal = repositorio.obtenerContactoSync(numeroTarget)
        // A new photo wins; otherwise the stored one is kept, or null for a new contact.
        val fotoFinal = fotoTarget ?: contactoLocal?.fotoUrl

        // Guardado local primero
        repositorio.guardarContacto(numeroTarget, nombreFinal, fotoFinal, contactoLocal?.rutaFotoLocal)

        if (esDesktop) {
            // Desktop: REST API con token de identidad
            val token = com.solnorio.obtatec.LousmFirebase.obtenerIdToken()
            val urlBase = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$numeroTarget"
            // The updateMask limits the PATCH to nombrePersonalizado, like merge = true on
            // Android; without it the request would replace every field of the document.
            val updateMask = "${urlBase}?updateMask.fieldPaths=nombrePersonalizado"
            // Escapa el nombre para que no rompa el JSON
            val nombreJson = nombreFinal
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t")
            // Backslashes are escaped first so the backslashes added by later replacements aren't
            // doubled.
            val jsonBody = """{"fields":{"nombrePersonalizado":{"stringValue":"$nombreJson"}}}"""

            ktorClient.patch(updateMask) {
                // Without a token the request goes out unauthenticated.
                if (token != null) header("Authorization", "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(jsonBody)
            }
        } else {
            // Android: SDK nativo; un fallo aquí no impide refrescar las etiquetas
            try {
                Firebase.firestore.collection("user_profiles")
                    .document(emailUsuario)
                    .collection("crm_contactos")
                    .document(numeroTarget)
                    .set(mapOf("nombrePersonalizado" to nombreFinal), merge = true)
            } catch (_: Exception) {
            }
        }
        withContext(Dispatchers.Main) { onTriggerEtiquetas() }
    } catch (_: Exception) {
        // Fallo silencioso
    }
}
