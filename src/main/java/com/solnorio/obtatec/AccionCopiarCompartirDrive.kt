/*
 * Copies a shareable message for a Drive file, then reacts to the send preference. The text is
 * copied to the clipboard in every mode. "Copiar" stops there, "ShareWhatsapp" opens the web share
 * URL with the text prefilled, and any other value only launches the app, so the user pastes the
 * copied text.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import java.net.URLEncoder

class AccionCopiarCompartirDrive(
    private val item: DriveItem,
    private val clipboardManager: ClipboardManager,
    private val uriHandler: UriHandler,
    private val prefUsarFirmaMaterial: MutableState<Boolean>,
    private val prefCustomMessage: MutableState<String>,
    private val prefWhatsappSend: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val textoBase = "*Material Compartido:*\n\n_${item.name}_\n\n⬇️ *DESCARGA AQUÍ:* \n${item.webViewLink}"
        // The signature comes from prefCustomMessage and is appended after a blank line only when
        // the toggle is on and the text is non-blank.
        val textoFinal = if (prefUsarFirmaMaterial.value && prefCustomMessage.value.isNotBlank()) "$textoBase\n\n${prefCustomMessage.value}" else textoBase
        clipboardManager.setText(AnnotatedString(textoFinal))
        when (prefWhatsappSend.value) {
            "Copiar" -> {
            }
            "ShareWhatsapp" -> {
                try {
                    // The whole text is percent-encoded here, so "a b\nc" becomes "a%20b%0Ac".
                    uriHandler.openUri("https://api.whatsapp.com/send?text=${URLEncoder.encode(textoFinal, "UTF-8").replace("+", "%20")}")
                } catch (e: Exception) {
                }
            }
            else -> {
                try {
                    // This URI carries no text, so the message reaches the chat only through the
                    // clipboard copy made above.
                    uriHandler.openUri("whatsapp://send")
                } catch (e: Exception) {
                }
            }
        }
    }
}
