/*
 * Builds the WhatsApp message for a package and hands the actual send to a background coroutine.
 * It records the use, composes the title, optional content and linked links, and appends the
 * signature when it is enabled and non-blank. In "Copiar" mode it also copies the text, then sets
 * the busy flag and launches EnvioWhatsappImagen on the IO dispatcher, which chooses between an
 * image share and a text share.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccionCompartirPaquete(
    private val paquete: PaqueteItem,
    private val clipboardManager: ClipboardManager,
    private val scope: CoroutineScope,
    private val prefUsarFirmaPaquete: MutableState<Boolean>,
    private val prefFirmaPaquete: MutableState<String>,
    private val prefWhatsappSend: MutableState<String>,
    private val procesandoEnvioImagen: MutableState<Boolean>,
    private val rutaPreviewLocal: MutableState<String?>,
    private val compartidorArchivo: (String, String) -> Unit,
    private val uriHandler: UriHandler
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        registrarUsoWhatsapp(scope, paquete.id, paquete.title, paquete.category, paquete.precio)
        // Each link is rendered as "*name*\nlink", and links are joined by a blank line; with no
        // links this is an empty string, so the message ends in two newlines.
        val listaLinks1 = paquete.linksVinculados.entries.joinToString("\n\n", transform = FormatoLinkEntrada)
        // For example, title "A", content "B" and one link ("n", "l") give "*A*\n\nB\n\n*n*\nl";
        // blank content drops the middle block entirely.
        val textoFinalBase = if (paquete.content.isNotBlank()) "*${paquete.title}*\n\n${paquete.content}\n\n$listaLinks1" else "*${paquete.title}*\n\n$listaLinks1"
        val textoFinal = if (prefUsarFirmaPaquete.value && prefFirmaPaquete.value.isNotBlank()) "$textoFinalBase\n\n${prefFirmaPaquete.value}" else textoFinalBase
        if (prefWhatsappSend.value == "Copiar") {
            clipboardManager.setText(AnnotatedString(textoFinal))
        }
        // The flag is raised before the launch and is passed to the launched step, which receives
        // it for both the image and text paths.
        procesandoEnvioImagen.value = true
        scope.launch(Dispatchers.IO, block = EnvioWhatsappImagen(paquete, rutaPreviewLocal, compartidorArchivo, textoFinal, procesandoEnvioImagen, uriHandler, prefWhatsappSend))
    }
}
