/*
 * Picks, after a 100 ms pause, between sharing a package as an image file or as WhatsApp text, and
 * runs the chosen step on the main thread.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CompartirImagenCorrutina(
    paquete: PaqueteItem,
    rutaPreviewLocal: androidx.compose.runtime.MutableState<String?>,
    compartidorArchivo: (String, String) -> Unit,
    textoPromocional: String,
    procesandoEnvioImagen: androidx.compose.runtime.MutableState<Boolean>,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    prefWhatsappSend: androidx.compose.runtime.MutableState<String>
) {
    kotlinx.coroutines.delay(100L)

    // Sharing as an image needs the flag, a non-blank image id and a preview path; if any one is
    // missing, the text is sent instead.
    if (paquete.usarImagenCompartir && paquete.localImageId.isNotBlank() && rutaPreviewLocal.value != null) {
        val rutaLimpia = rutaPreviewLocal.value!!.removePrefix("file://")
        withContext(Dispatchers.Main) {
            CompartirImagenFinal(compartidorArchivo, rutaLimpia, textoPromocional, procesandoEnvioImagen)
        }
    } else {
        withContext(Dispatchers.Main) {
            EnviarWhatsappTexto(uriHandler, textoPromocional, procesandoEnvioImagen, prefWhatsappSend)
        }
    }
}
