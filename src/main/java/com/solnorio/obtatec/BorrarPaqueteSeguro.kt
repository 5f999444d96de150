/*
 * Removes a package's attached media from Firebase Storage, from the local file cache and from the
 * package's Firestore record under the signed-in user's email. On the main thread it then swaps
 * the cleared copy into the edit state and the list, and drops the preview path. The loading flag
 * is reset whether the steps succeed, fail or return early.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.storage.storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun borrarPaqueteSeguro(
    paqueteSeguro: PaqueteItem,
    gestorArchivos: GestorArchivosLocales,
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    misPaquetes: MutableState<List<PaqueteItem>>,
    rutaPreviewLocalModal: MutableState<String?>,
    estaCargando: MutableState<Boolean>
) {
    try {
        // With no signed-in user or no email, nothing is deleted, but the finally block still
        // clears the loading flag.
        val email = Firebase.auth.currentUser?.email ?: return
        // Any localImageId containing "mp4" or "video" gives mp4; anything else gives jpg.
        val ext = if (paqueteSeguro.localImageId.contains("mp4") || paqueteSeguro.localImageId.contains("video")) "mp4" else "jpg"
        
        val fileNameStorage = "${paqueteSeguro.id}_media.$ext"
        val hashUrl = paqueteSeguro.localImageId.hashCode()
        // The local name embeds the hash of the current localImageId, so it must be built before
        // that field is cleared below.
        val fileNameLocal = "${paqueteSeguro.id}_$hashUrl.$ext"
        
        try {
            val storageRef = Firebase.storage.reference.child("paquetes/$email/$fileNameStorage")
            storageRef.delete()
        } catch(e: Exception) {
            // Un fallo al borrar en Storage no detiene la limpieza local ni la de Firestore
        }
        
        gestorArchivos.borrarArchivo(fileNameLocal)
        
        val documento = Firebase.firestore.collection("user_profiles").document(email).collection("paquetes").document(paqueteSeguro.id)
        documento.update(mapOf("localImageId" to ""))
        
        val pktMod = paqueteSeguro.copy(localImageId = "")
        withContext(Dispatchers.Main) {
            paqueteEnEdicion.value = pktMod
            // Only the entry with the same id is replaced, and the list keeps its order.
            misPaquetes.value = misPaquetes.value.map { if (it.id == pktMod.id) pktMod else it }
            rutaPreviewLocalModal.value = null
        }
    } catch(e: Exception) {
        // Los errores se ignoran; el indicador de carga se oculta igualmente
    } finally {
        withContext(Dispatchers.Main) { estaCargando.value = false }
    }
}
