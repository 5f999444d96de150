/*
 * Starts a material's image load only when it has a URL, and runs the load on the IO dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

suspend fun cargarImagenSiHayUrl(
    material: MaterialItem,
    gestorArchivos: GestorArchivosLocales,
    bitmapPreview: MutableState<ImageBitmap?>,
    falloImagen: MutableState<Boolean>
) {
    // A blank URL leaves both states unchanged, so there is neither a preview nor a failure.
    if (material.imagenUrl.isNotBlank()) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            cargarImagenMaterial(
                material = material,
                gestorArchivos = gestorArchivos,
                bitmapPreview = bitmapPreview,
                falloImagen = falloImagen
            )
        }
    }
}
