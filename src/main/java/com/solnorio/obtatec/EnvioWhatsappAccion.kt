/*
 * Builds a click handler that plays a sound, raises the sending flag, then on an IO coroutine logs
 * the WhatsApp use, composes the message and passes it back on the main thread for copying and
 * sending.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnvioWhatsappAccion(
    private val scope: CoroutineScope,
    private val procesandoEnvioImagen: MutableState<Boolean>,
    private val material: MaterialItem,
    private val prefUsarFirmaMaterial: MutableState<Boolean>,
    private val prefCustomMessage: MutableState<String>,
    private val clipboardManager: ClipboardManager,
    private val uriHandler: UriHandler,
    private val prefWhatsappSend: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirEdicion()

        // Raised before the coroutine starts so progress shows at once; the same state goes on to
        // enviarCopiaWhatsapp.
        procesandoEnvioImagen.value = true

        scope.launch(Dispatchers.IO) {
            delay(100)
            registrarUsoWhatsapp(scope, material.id, material.title, material.category, material.price)

            val mensajeBase = "*${material.title}*\n\n${material.link}"
            // The custom text is appended only when the signature preference is on and the text is
            // not blank, e.g. title T and link L give "*T*\n\nL" otherwise.
            val mensajeFinal = if (
                prefUsarFirmaMaterial.value &&
                prefCustomMessage.value.isNotBlank()
            ) {
                "$mensajeBase\n\n${prefCustomMessage.value}"
            } else {
                mensajeBase
            }

            withContext(Dispatchers.Main) {
                enviarCopiaWhatsapp(
                    clipboardManager,
                    mensajeFinal,
                    uriHandler,
                    prefWhatsappSend,
                    procesandoEnvioImagen
                )
            }
        }
    }
}
