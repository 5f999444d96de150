/*
 * Deletes one material package: it derives storage and local file names from the id and URL, calls
 * the remote delete, removes the local copy, then drops the item from the on-screen list and the
 * cache and clears the pending confirmation.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EliminarPaqueteMaterial(
    private val urlTarget: String,
    private val idTarget: String,
    private val email: String,
    private val gestorArchivos: GestorArchivosLocales,
    private val misPaquetes: MutableState<List<PaqueteItem>>,
    private val paqueteABorrarConfirmacion: MutableState<PaqueteItem?>
) {
    suspend operator fun invoke() {
        try {
            // A URL containing "mp4" or "video" gives ext "mp4" and anything else gives "jpg", so
            // id "a1" with a video URL yields the storage name "a1_media.mp4".
            val ext = if (urlTarget.contains("mp4") || urlTarget.contains("video")) "mp4" else "jpg"
            val fileNameStorage = if (urlTarget.isNotBlank()) "${idTarget}_media.$ext" else ""
            val hashUrl = urlTarget.hashCode()
            val fileNameLocal = "${idTarget}_$hashUrl.$ext"

            LousmFirebase.eliminarPaquete(email, idTarget, fileNameStorage)
            if (urlTarget.isNotBlank()) { gestorArchivos.borrarArchivo(fileNameLocal) }

            // The list, cache and confirmation state are only updated on Dispatchers.Main, and
            // only after both deletes return without throwing.
            withContext(Dispatchers.Main) {
                misPaquetes.value = misPaquetes.value.filter { it.id != idTarget }
                CacheMateriales.misPaquetes = misPaquetes.value
                paqueteABorrarConfirmacion.value = null
            }
        } catch (e: Exception) {
            // Deletion failures are ignored silently
        }
    }
}
