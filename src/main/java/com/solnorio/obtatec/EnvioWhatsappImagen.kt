/*
 * Coroutine body that does the send after a 100 ms pause. When the package is set to use an image,
 * has a local image id and a preview path is present, it shares that file together with the
 * message text. Otherwise it sends the text through CompartirWhatsappEnvio. Both branches switch
 * to the Main dispatcher and receive the busy flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EnvioWhatsappImagen(
    private val paquete: PaqueteItem,
    private val rutaPreviewLocal: MutableState<String?>,
    private val compartidorArchivo: (String, String) -> Unit,
    private val textoFinal: String,
    private val procesandoEnvioImagen: MutableState<Boolean>,
    private val uriHandler: UriHandler,
    private val prefWhatsappSend: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100)
        // Share the local image file when the package uses one; otherwise fall back to plain text
        if (paquete.usarImagenEnvio && paquete.localImageId.isNotBlank() && rutaPreviewLocal.value != null) {
            val rutaLimpia = rutaPreviewLocal.value!!.removePrefix("file://")
            withContext(Dispatchers.Main) { CompartirImagenEnvio(compartidorArchivo, rutaLimpia, textoFinal, procesandoEnvioImagen).ejecutar() }
        } else {
            withContext(Dispatchers.Main) { CompartirWhatsappEnvio(uriHandler, textoFinal, procesandoEnvioImagen, prefWhatsappSend).ejecutar() }
        }
    }
}
