/*
 * Clears the image-sending flag, then, unless the WhatsApp preference is "Copiar", opens a
 * WhatsApp send link carrying the promotional text.
 */
package com.solnorio.obtatec

import java.net.URLEncoder
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

class CompartirWhatsappEnvio(
    private val uriHandler: UriHandler,
    private val textoPromocional: String,
    private val procesandoEnvioImagen: MutableState<Boolean>,
    private val prefWhatsappSend: MutableState<String>
) {
    fun ejecutar() {
        procesandoEnvioImagen.value = false
        // With "Copiar" no link is opened, but the flag above is still reset.
        if (prefWhatsappSend.value != "Copiar") {
            try {
                // URLEncoder turns spaces into "+", so they are rewritten as %20 for the URI;
                // exceptions from encoding or opening are caught and dropped.
                val encodedText = URLEncoder.encode(textoPromocional, Charsets.UTF_8).replace("+", "%20")
                uriHandler.openUri("https://api.whatsapp.com/send?text=$encodedText")
            } catch (e: Exception) {}
        }
    }
}
