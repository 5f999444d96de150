package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString

/**
 * Copia el mensaje del material y lo abre en WhatsApp según la preferencia de envío ("Copiar" solo
 * lo deja en el portapapeles).
 */
internal fun enviarCopiaWhatsapp(
    clipboardManager: ClipboardManager,
    mensajeFinal: String,
    uriHandler: UriHandler,
    prefWhatsappSend: MutableState<String>,
    procesandoEnvioImagen: MutableState<Boolean>
) {
    clipboardManager.setText(AnnotatedString(mensajeFinal))
    EnviarWhatsappTexto(uriHandler, mensajeFinal, procesandoEnvioImagen, prefWhatsappSend)
}
