package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.PaqueteItem
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarPreviewLocal(
    pack: PaqueteItem,
    esVideo: Boolean,
    gestorArchivos: GestorArchivosLocales,
    ktorClient: HttpClient,
    rutaPreviewLocal: MutableState<String>
) {
    // A blank id means there is no media, so this returns without touching rutaPreviewLocal.
    if (pack.localImageId.isBlank()) return

    withContext(Dispatchers.IO) {
        val extension = if (esVideo) "mp4" else "jpg"
        // The name depends only on pack id and type (id 7 as video gives 7_media.mp4), so an
        // existing file wins over any URL.
        val nombreArchivo = "${pack.id}_media.$extension"
        // 1. Verificar si el archivo físico ya existe en el sistema de archivos local
        if (gestorArchivos.archivoExiste(nombreArchivo)) {
            val rutaAbsoluta = "file://${gestorArchivos.obtenerRutaAbsoluta(nombreArchivo)}"
            rutaPreviewLocal.value = rutaAbsoluta
            return@withContext
        }

        // 2. Si viene marcado como una URL remota ("http"), descargarlo
        if (pack.localImageId.startsWith("http")) {
            // The path is set only after saving, so any failure keeps the previous value.
            try {
                // Realizamos la descarga remota del multimedia
                val respuesta = ktorClient.get(pack.localImageId)
                val bytes = respuesta.body<ByteArray>()

                // Almacenamos el archivo binario recibido de manera definitiva
                gestorArchivos.guardarArchivo(nombreArchivo, bytes)

                // Reconstruimos la URI completa del archivo para pintar la miniatura
                val rutaAbsolutaFinal =
                    "file://${gestorArchivos.obtenerRutaAbsoluta(nombreArchivo)}"
                rutaPreviewLocal.value = rutaAbsolutaFinal
            } catch (e: Exception) {
                // Error silencioso: la descarga fallida se ignora
            }
        }
    }
}
