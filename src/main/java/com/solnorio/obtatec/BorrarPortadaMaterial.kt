/*
 * Removes a material's cover image by deleting the stored object over HTTP with the user's ID
 * token, deleting the cached local copy and blanking the image URL remotely. It then publishes the
 * updated item on the main thread. Failures other than cancellation are only logged, and the
 * upload flag is reset on every exit.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.delete
import io.ktor.client.request.header
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun borrarPortadaMaterial(
    gestorArchivos: GestorArchivosLocales,
    materialActual: MutableState<MaterialItem>,
    onMaterialEditado: (MaterialItem) -> Unit,
    subiendoImagen: MutableState<Boolean>
) {
    try {
        val token = LousmFirebase.obtenerIdToken()
        // Storage object path with the "/" already URL-encoded
        val rutaCodificada = "materiales%2F${materialActual.value.id}_portada.jpg"

        val client = ktorClient
        client.delete("https://firebasestorage.googleapis.com/v0/b/example-app.firebasestorage.app/o/$rutaCodificada") {
            token?.let { header("Authorization", "Bearer $it") }
        }

        // The cache file name is keyed by the hash of the current URL, so it must be read before
        // the URL is blanked.
        val hashUrl = materialActual.value.imagenUrl.hashCode()
        gestorArchivos.borrarArchivo("mat_${materialActual.value.id}_$hashUrl.jpg")

        LousmFirebase.actualizarCamposMaterial(materialActual.value.id, mapOf("imagenUrl" to ""))
        val matModificado = materialActual.value.copy(imagenUrl = "")

        withContext(Dispatchers.Main) {
            materialActual.value = matModificado
            onMaterialEditado(matModificado)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so it still propagates instead of being logged as an error.
        if (e is CancellationException) throw e
        println("borrarPortadaMaterial failed for material ${materialActual.value.id}: ${e.message}")
    } finally {
        withContext(Dispatchers.Main) { subiendoImagen.value = false }
    }
}
