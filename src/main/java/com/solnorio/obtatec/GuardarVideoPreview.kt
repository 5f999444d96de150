package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarVideoPreview(
    gestorArchivos: GestorArchivosLocales,
    nuevaPortadaBytesPaquete: MutableState<ByteArray?>,
    nuevaPortadaExtPaquete: MutableState<String?>,
    rutaVideoTemporal: MutableState<String?>
) {
    val bytes = nuevaPortadaBytesPaquete.value
    val ext = nuevaPortadaExtPaquete.value

    if (bytes != null && ext == "mp4") {
        // The file write runs on the IO dispatcher, and the state update happens inside that same
        // block.
        return withContext(Dispatchers.IO) {
            val nombreTemp = "temp_preview_video.mp4"
            gestorArchivos.guardarArchivo(
                nombreTemp,
                nuevaPortadaBytesPaquete.value!!
            )
            rutaVideoTemporal.value = "file://${gestorArchivos.obtenerRutaAbsoluta(nombreTemp)}"
       }
    }
}
