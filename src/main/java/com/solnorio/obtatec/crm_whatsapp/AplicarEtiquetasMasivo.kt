/*
 * Applies one bulk tag change to a set of chats. For each chat it works out the new tag list,
 * saves it to the local repository, then writes it to Firestore, and puts the previous local tags
 * back if that remote write fails. On desktop each chat gets its own REST PATCH. On other
 * platforms all writes go into one batch and commit together, so a failed commit restores every
 * chat. Both paths end by clearing the processing flag and calling the completion and dismiss
 * callbacks on the main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.ktorClient
import com.solnorio.obtatec.platform
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AplicarEtiquetasMasivo(
    tagsParaAgregar: MutableState<Set<String>>,
    tagsParaQuitar: MutableState<Set<String>>,
    contactosSeleccionados: Set<String>,
    repositorio: CrmRepositorio,
    emailUsuario: String,
    onFinalizado: () -> Unit,
    onDismiss: () -> Unit,
    procesando: MutableState<Boolean> // Para poder ponerlo en true/false
) {
    // Tomamos una foto de los ajustes que hizo el usuario en el modal
    val addFinal = tagsParaAgregar.value
    val removeFinal = tagsParaQuitar.value

    // A platform name containing "Desktop", in any case, selects the REST path; every other
    // platform uses the Firestore SDK.
    val esEscritorio = platform.name.contains("Desktop", ignoreCase = true)

    if (esEscritorio) {
        // ==========================================
        // 💻 MODO DESKTOP (Ktor / REST API)
        // ==========================================
        val idToken = LousmFirebase.obtenerIdToken()

        for (numeroJid in contactosSeleccionados) {
            // This must be read before actualizarEtiquetas overwrites the local links, because it
            // is the only copy of the old state used for rollback.
            val anteriores = repositorio.obtenerEtiquetasDeChatSync(numeroJid).map { it.idEtiqueta }
            val listaFinal = actualizarEtiquetas(numeroJid, addFinal, removeFinal, repositorio)

            val url = "https://firestore.googleapis.com/v1/projects/your-project-id/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$numeroJid"

            // Armamos el array de Firestore REST
            val arrayValues = listaFinal.joinToString(",") {
                // Backslashes are escaped before quotes. Otherwise the backslashes added for
                // quotes would be doubled: a"b must become a\"b, not a\\"b.
                val escapado = it.replace("\\", "\\\\").replace("\"", "\\\"")
                """{"stringValue": "$escapado"}"""
            }
            val payloadJson = """{"fields":{"etiquetas":{"arrayValue":{"values":[$arrayValues]}}}}"""

            try {
                // The updateMask limits the PATCH to the etiquetas field, so other fields of the
                // contact document are not replaced.
                val respuesta = ktorClient.patch("$url?updateMask.fieldPaths=etiquetas") {
                    if (idToken != null) header("Authorization", "Bearer $idToken")
                    contentType(ContentType.Application.Json)
                    setBody(payloadJson)
                }
                // A non-success status restores only this chat. Chats already handled earlier in
                // the loop keep their new tags.
                if (!respuesta.status.isSuccess()) {
                    repositorio.limpiarYVincularEtiquetasChat(numeroJid, anteriores)
                }
            } catch (e: Exception) {
                repositorio.limpiarYVincularEtiquetasChat(numeroJid, anteriores)
            }
        }
    } else {
        // ==========================================
        // 📱 MODO ANDROID (Firebase SDK Nativo)
        // ==========================================
        val db = Firebase.firestore
        val batch = db.batch()
        // The batch commits only after the loop ends, so each chat's earlier tags are kept here
        // until the outcome is known.
        val anterioresPorChat = mutableMapOf<String, List<String>>()

        for (numeroJid in contactosSeleccionados) {
            anterioresPorChat[numeroJid] =
                repositorio.obtenerEtiquetasDeChatSync(numeroJid).map { it.idEtiqueta }
            val listaFinal = actualizarEtiquetas(numeroJid, addFinal, removeFinal, repositorio)

            val docRef = db.collection("user_profiles").document(emailUsuario)
                .collection("crm_contactos").document(numeroJid)

            // With merge = true, only the etiquetas field is written and the document's other
            // fields remain.
            batch.set(docRef, mapOf("etiquetas" to listaFinal), merge = true)
        }

        // Enviamos todo
        try {
            batch.commit()
        } catch (e: Exception) {
            anterioresPorChat.forEach { (jid, anteriores) ->
                repositorio.limpiarYVincularEtiquetasChat(jid, anteriores)
            }
        }
    }

    // Salimos del modo de carga y limpiamos pantalla
    withContext(Dispatchers.Main) {
        // These run on Dispatchers.Main because they update Compose state and UI callbacks.
        procesando.value = false
        onFinalizado()
        onDismiss()
    }
}

// Calcula las etiquetas finales de un chat y las guarda en el repositorio local
private fun actualizarEtiquetas(
    numeroJid: String,
    addFinal: Set<String>,
    removeFinal: Set<String>,
    repositorio: CrmRepositorio
): List<String> {
    val actualesLocal =
        repositorio.obtenerEtiquetasDeChatSync(numeroJid).map { it.idEtiqueta }.toMutableSet()
    // Removal runs before addition, so a tag in both sets ends up present. For example, current
    // {a,b}, remove {b}, add {b,c} gives {a,b,c}.
    actualesLocal.removeAll(removeFinal)
    actualesLocal.addAll(addFinal)
    val listaFinal = actualesLocal.toList()

    // The local repository is updated before the remote write; the caller restores it if that write fails.
    repositorio.limpiarYVincularEtiquetasChat(numeroJid, listaFinal)
    return listaFinal
}
