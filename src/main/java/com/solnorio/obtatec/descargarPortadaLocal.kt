package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import io.ktor.client.call.body
import io.ktor.client.request.get

suspend fun descargarPortadaLocal(
    gestorArchivos: GestorArchivosLocales,
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    rutaPreviewLocalModal: MutableState<String?>
) {
    val p = paqueteEnEdicion.value!!
    // Ids containing "mp4" or "video" are saved as .mp4, others as .jpg.
    val esVideo = p.localImageId.run { contains("mp4") || contains("video") }
    val extension = if (esVideo) "mp4" else "jpg"
    val hashUrl = p.localImageId.hashCode()
    // For example, package id 7 with URL hash -42 gives 7_-42.jpg, so a new URL misses the old
    // copy.
    val fileNameLocal = "${p.id}_$hashUrl.$extension"
    if (gestorArchivos.archivoExiste(fileNameLocal)) {
        rutaPreviewLocalModal.value = "file://${gestorArchivos.obtenerRutaAbsoluta(fileNameLocal)}"
        return
    }
    val bytes = try { ktorClient.get(p.localImageId).body<ByteArray>() } catch (e: Exception) { return }
    try {
        gestorArchivos.guardarArchivo(fileNameLocal, bytes)
        rutaPreviewLocalModal.value = "file://${gestorArchivos.obtenerRutaAbsoluta(fileNameLocal)}"
    } catch (e: Exception) { }
}
