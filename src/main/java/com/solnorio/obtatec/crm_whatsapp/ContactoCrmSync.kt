/*
 * Syncs one chat contact's tags to local storage and then to Firestore. First the contact is
 * stored if absent, the global tag catalogue is saved, and the chat's tag links are set to
 * `nuevas`. Next the UI callback runs on Main. Then the tag list is written under the user's
 * profile, by REST PATCH with an ID token on desktop and by the Firestore SDK with a merge
 * elsewhere. Exceptions are printed and swallowed, and the callback always runs again in
 * `finally`.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.bd.CrmRepositorio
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
 * Each instance holds one contact's sync inputs, and calling the instance runs the whole sync.
 */
class ContactoCrmSync(
    private val repositorio: CrmRepositorio,
    private val numeroTarget: String,
    private val nombreTarget: String,
    private val listaEtiquetasGlobal: List<EtiquetaSync>,
    private val nuevas: Set<String>,
    private val esDesktop: Boolean,
    private val emailUsuario: String,
    private val ktorClient: HttpClient,
    private val onTriggerEtiquetas: () -> Unit
) {
    suspend operator fun invoke() {
        try {
            try {
                val cLocal = repositorio.obtenerContactoSync(numeroTarget)
                // The contact is created only when missing, so an existing contact's stored name
                // is never overwritten by `nombreTarget`.
                if (cLocal == null) {
                    repositorio.guardarContacto(numeroTarget, nombreTarget)
                }
                
                listaEtiquetasGlobal.forEach { tag ->
                    repositorio.guardarEtiqueta(tag.id, tag.nombre, tag.colorHex)
                }
                
                repositorio.limpiarYVincularEtiquetasChat(numeroTarget, nuevas.toList())
                // This first refresh runs once local data is written, before any network call, so
                // the UI does not wait on the network.
                withContext(Dispatchers.Main) { onTriggerEtiquetas() }

                if (esDesktop) {
                    val token = LousmFirebase.obtenerIdToken()
                    val url = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$numeroTarget"
                    
                    // An empty set sends `{}`, an array with no values, which clears the tags.
                    // Backslashes and quotes are escaped, so the tag `a"b` becomes
                    // `{"stringValue": "a\"b"}`.
                    val arrayValues = if (nuevas.isEmpty()) "{}" else {
                         "{\"values\":[" + nuevas.joinToString(",") { "{\"stringValue\": \"${it.replace("\\", "\\\\").replace("\"", "\\\"")}\"}" } + "]}"
                    }
                    // `updateMask` limits the PATCH to `etiquetas`, so the document's other fields
                    // are left as they are.
                    val finalUrl = "$url?updateMask.fieldPaths=etiquetas"
                    val bodyJson = "{\"fields\":{\"etiquetas\":{\"arrayValue\":$arrayValues}}}"

                    val resPatch = ktorClient.patch(finalUrl) {
                        // If no token is available, the request is sent without an Authorization
                        // header.
                        if (token != null) {
                            header("Authorization", "Bearer $token")
                        }
                        contentType(ContentType.Application.Json)
                        setBody(bodyJson)
                    }

                    // Ante un 404 se repite el PATCH sin updateMask
                    if (resPatch.status.value == 404) {
                        ktorClient.patch(url) {
                            if (token != null) {
                                header("Authorization", "Bearer $token")
                            }
                            contentType(ContentType.Application.Json)
                            setBody(bodyJson)
                        }
                    }
                } else {
                    Firebase.firestore
                        .collection("user_profiles").document(emailUsuario)
                        .collection("crm_contactos").document(numeroTarget)
                        .set(mapOf("etiquetas" to nuevas.toList()), merge = true)
                }
            } catch (e: Exception) {
                // Failures are only printed, so the caller never learns that the sync failed.
                e.printStackTrace()
            }
        } finally {
            // This runs even after an exception, so the UI always refreshes, and it refreshes
            // twice on success.
            withContext(Dispatchers.Main) { onTriggerEtiquetas() }
        }
    }
}
