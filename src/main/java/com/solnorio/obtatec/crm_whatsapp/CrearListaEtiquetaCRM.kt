/*
 * Creates and deletes a user's CRM label lists, which are stored as documents under
 * user_profiles/{email}/crm_etiquetas. Each change goes to the cloud first and then to the local
 * repository. On desktop the cloud write uses Firestore REST calls with an ID token, and elsewhere
 * it uses the Firebase SDK. Any exception is printed and swallowed, so the later steps are skipped
 * and the caller receives no error.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.bd.CrmRepositorio
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a label in the cloud, saves it locally, and then appends it to the in-memory list
 * through the callbacks.
 */
suspend fun crearListaEtiquetaCRM(
    esDesktop: Boolean,
    emailUsuario: String,
    nuevaListaNombre: String,
    nuevaListaColor: String,
    ktorClient: HttpClient,
    repositorio: CrmRepositorio,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    onSetListaEtiquetasGlobal: (List<EtiquetaSync>) -> Unit,
    onNombreChange: (String) -> Unit
) {
    // The id comes from the clock, for example "list_1700000000000", and is shared by the cloud
    // document, the local row and the list entry.
    val idNuevaLista = "list_${getTimeMillis()}"
    try {
        if (esDesktop) {
            // En escritorio se escribe mediante la API REST de Firestore
            val token = LousmFirebase.obtenerIdToken()
            val url = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$emailUsuario/crm_etiquetas/$idNuevaLista"

            // Backslashes are escaped before quotes so that the backslashes added for quotes are
            // not doubled again; a"b becomes a\"b.
            val nombreJson = nuevaListaNombre.trim().replace("\\", "\\\\").replace("\"", "\\\"")
            val body = """{"fields":{"id":{"stringValue":"$idNuevaLista"},"nombre":{"stringValue":"$nombreJson"},"colorHex":{"stringValue":"$nuevaListaColor"}}}"""

            // A PATCH on a full document path creates the document, or replaces the listed fields
            // if it already exists.
            ktorClient.patch(url) {
                // A non-2xx reply throws, which skips the local save and the list update.
                expectSuccess = true
                if (token != null) header("Authorization", "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        } else {
            val ref = Firebase.firestore.collection("user_profiles").document(emailUsuario).collection("crm_etiquetas").document(idNuevaLista)
            ref.set(mapOf("id" to idNuevaLista, "nombre" to nuevaListaNombre.trim(), "colorHex" to nuevaListaColor))
        }

        repositorio.guardarEtiqueta(idNuevaLista, nuevaListaNombre.trim(), nuevaListaColor)

        // The callbacks run on the main dispatcher because they change state held by the caller.
        withContext(Dispatchers.Main) {
            anadirListaEtiqueta(
                listaEtiquetasGlobal,
                idNuevaLista,
                nuevaListaNombre,
                nuevaListaColor,
                onSetListaEtiquetasGlobal,
                onNombreChange
            )
        }
    } catch (e: Exception) { e.printStackTrace() }
}

/**
 * Borra una etiqueta: su documento de crm_etiquetas en la nube y, solo si ese borrado no falla, la
 * copia local con sus vínculos a los chats. Sin borrar el documento, la sincronización la traería
 * de vuelta.
 */
suspend fun borrarListaEtiquetaCRM(
    esDesktop: Boolean,
    emailUsuario: String,
    idEtiqueta: String,
    ktorClient: HttpClient,
    repositorio: CrmRepositorio
) {
    try {
        if (esDesktop) {
            val token = LousmFirebase.obtenerIdToken()
            val url = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$emailUsuario/crm_etiquetas/$idEtiqueta"
            ktorClient.delete(url) {
                expectSuccess = true
                if (token != null) header("Authorization", "Bearer $token")
            }
        } else {
            // Only this branch uses the SDK; the desktop branch sends an HTTP DELETE instead.
            Firebase.firestore.collection("user_profiles").document(emailUsuario).collection("crm_etiquetas").document(idEtiqueta).delete()
        }
        repositorio.borrarEtiqueta(idEtiqueta)
    } catch (e: Exception) { e.printStackTrace() }
}
