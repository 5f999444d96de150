/*
 * Loads the stored Base64 image for the package being edited, decodes it into an ImageBitmap, and
 * publishes it to the preview state on the main dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.decodeToImageBitmap
import kotlin.io.encoding.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarPreviewImagen(
    gestorArchivos: GestorArchivosLocales,
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    previewBitmapExistente: MutableState<androidx.compose.ui.graphics.ImageBitmap?>
) {
    try {
        // A null package makes !! throw, and the catch below swallows it, so the preview stays
        // unchanged.
        val idLocal = paqueteEnEdicion.value!!.localImageId

        val base64 = gestorArchivos.cargarImagenBase64(idLocal)
        if (base64.isNullOrBlank()) return

        val bytes = kotlin.io.encoding.Base64.decode(base64)
        val bitmap = bytes.decodeToImageBitmap()

        withContext(Dispatchers.Main) {
            previewBitmapExistente.value = bitmap
        }
    } catch (e: Exception) { /* Ignorar error */ }
}
