/*
 * Builds the click handler for sharing a package: it plays a click, composes the text, may copy
 * it, marks sending as busy and hands the rest to a background coroutine.
 */
package com.solnorio.obtatec

import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CompartirPaqueteClick(
    paquete: PaqueteItem,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    scope: CoroutineScope,
    prefWhatsappSend: androidx.compose.runtime.MutableState<String>,
    procesandoEnvioImagen: androidx.compose.runtime.MutableState<Boolean>,
    rutaPreviewLocal: androidx.compose.runtime.MutableState<String?>,
    compartidorArchivo: (String, String) -> Unit,
    uriHandler: androidx.compose.ui.platform.UriHandler
): () -> Unit {
    return {
        ReproductorSonidos.reproducirClick()
        // The title goes in asterisks, then a blank line, then the share content, e.g.
        // "*Plan*\n\nDetails".
        val textoPromocional = "*${paquete.title}*\n\n${paquete.contentCompartir}"

        if (prefWhatsappSend.value == "Copiar") {
            clipboardManager.setText(AnnotatedString(textoPromocional))
        }

        // Stays true until the image or text step resets it.
        procesandoEnvioImagen.value = true

        // Runs off the UI thread.
        scope.launch(Dispatchers.IO) {
            CompartirImagenCorrutina(
                paquete, rutaPreviewLocal, compartidorArchivo, textoPromocional,
                procesandoEnvioImagen, uriHandler, prefWhatsappSend
            )
        }
    }
}
