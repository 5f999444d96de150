/*
 * Loads a material's image into Compose state, reading a locally cached file first and downloading
 * it only when that file is missing. The cached name combines the material id with the URL hash,
 * so a changed URL gets a new file. Results and failures are written on the Main dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.decodeToImageBitmap
import io.ktor.client.call.body
import io.ktor.client.request.get

suspend fun cargarImagenMaterial(
    material: MaterialItem,
    gestorArchivos: GestorArchivosLocales,
    bitmapPreview: MutableState<ImageBitmap?>,
    falloImagen: MutableState<Boolean>
) {
    // El nombre en caché depende del hash de la URL; se borran las versiones anteriores del mismo material
    val hashUrl = material.imagenUrl.hashCode()
    val fileNameLocal = "mat_${material.id}_$hashUrl.jpg"

    gestorArchivos.limpiarCacheHuerfano(
        "mat_${material.id}_",
        fileNameLocal
    )

    try {
        var bytes = gestorArchivos.cargarArchivoBytes(fileNameLocal)

        // The download runs only for URLs starting with "http". Any other URL with no cached file
        // sets the failure flag.
        if (bytes == null && material.imagenUrl.startsWith("http")) {
            val response = ktorClient.get(material.imagenUrl)
            val bytesDescargados: ByteArray = response.body()
            gestorArchivos.guardarArchivo(fileNameLocal, bytesDescargados)
            bytes = bytesDescargados
        }

        if (bytes != null) {
            val bitmap = bytes.decodeToImageBitmap()

            // The caller runs this on IO, so state writes switch to Main.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                bitmapPreview.value = bitmap
            }
        } else {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                falloImagen.value = true
            }
        }
    } catch (e: Exception) {
        // A network, save or decode exception sets the same failure flag as a missing image.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            marcarFalloImagen(falloImagen)
        }
    }
}
