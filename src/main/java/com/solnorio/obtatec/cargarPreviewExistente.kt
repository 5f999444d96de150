/*
 * For a non-blank cover id that is not an http URL, loads the existing preview bitmap through
 * cargarPreviewImagen on the IO dispatcher; otherwise clears the bitmap.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarPreviewExistente(
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    gestorArchivos: GestorArchivosLocales,
    previewBitmapExistente: MutableState<ImageBitmap?>
) {
    if (paqueteEnEdicion.value?.localImageId?.isNotBlank() == true &&
        !paqueteEnEdicion.value!!.localImageId.startsWith("http")
    ) {
        withContext(Dispatchers.IO) {
            cargarPreviewImagen(gestorArchivos, paqueteEnEdicion, previewBitmapExistente)
        }
    } else {
        // Remote or blank ids drop any bitmap left from an earlier package.
        previewBitmapExistente.value = null
    }
}
