/*
 * Clears the busy flag and, unless the preference is "Copiar", opens a WhatsApp send link with the
 * text.
 */
package com.solnorio.obtatec

import java.net.URLEncoder

internal fun EnviarWhatsappTexto(
    uriHandler: androidx.compose.ui.platform.UriHandler,
    textoFinal: String,
    procesandoEnvioImagen: androidx.compose.runtime.MutableState<Boolean>,
    prefWhatsappSend: androidx.compose.runtime.MutableState<String>
) {
    procesandoEnvioImagen.value = false
    if (prefWhatsappSend.value != "Copiar") {
        try {
            // URLEncoder turns spaces into "+", so the replace makes "a b" into "a%20b".
            val uri = "https://api.whatsapp.com/send?text=${URLEncoder.encode(textoFinal, Charsets.UTF_8).replace("+", "%20")}"
            uriHandler.openUri(uri)
        } catch (e: Exception) {}
    }
}
