package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.decodeToImageBitmap
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lee la imagen del material desde caché local o descargándola si hay URL HTTP.
 */
internal class CargarImagenMaterial(
    private val gestorArchivos: GestorArchivosLocales,
    private val materialActual: MutableState<MaterialItem>,
    private val bitmapPreviewLocal: MutableState<ImageBitmap>,
    private val rutaPreviewLocal: MutableState<String?>,
    private val falloImagenLocal: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        val urlImagen = materialActual.value.imagenUrl
        val hashUrl = urlImagen.hashCode()
        // A new URL gives a new hash and so a new file, so an edited image is not read from the
        // old cached copy.
        val fileNameLocal = "mat_${materialActual.value.id}_$hashUrl.jpg"

        try {
            var bytes = gestorArchivos.cargarArchivoBytes(fileNameLocal)
            // Se usa la URL leída al inicio, aunque el material cambie durante la carga local
            if (bytes == null && urlImagen.startsWith("http")) {
                bytes = ktorClient.get(urlImagen).body<ByteArray>()
                gestorArchivos.guardarArchivo(fileNameLocal, bytes)
            }

            if (bytes != null) {
                val bitmap = bytes.decodeToImageBitmap()
                val rutaAbsoluta = "file://" + gestorArchivos.obtenerRutaAbsoluta(fileNameLocal)
                withContext(Dispatchers.Main) {
                    actualizarPreviewImagen(
                        bitmap = bitmap,
                        ruta = rutaAbsoluta,
                        bitmapPreviewLocal = bitmapPreviewLocal,
                        rutaPreviewLocal = rutaPreviewLocal
                    )
                }
            } else {
                withContext(Dispatchers.Main) { marcarFalloImagen(falloImagenLocal) }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { marcarFalloImagenError(falloImagenLocal) }
        }
    }
}
