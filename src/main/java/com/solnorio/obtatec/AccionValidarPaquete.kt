/*
 * Puts the package share action behind the package-module permission check. On each call it builds
 * an AccionCompartirPaquete from its own arguments and passes it as the action to
 * validarPermisosMóduloPaquetes. It also passes isPackerExpired and mostrarModalExpirado.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

class AccionValidarPaquete(
    private val paquete: PaqueteItem,
    private val clipboardManager: ClipboardManager,
    private val scope: CoroutineScope,
    private val prefUsarFirmaPaquete: MutableState<Boolean>,
    private val prefFirmaPaquete: MutableState<String>,
    private val prefWhatsappSend: MutableState<String>,
    private val procesandoEnvioImagen: MutableState<Boolean>,
    private val rutaPreviewLocal: MutableState<String?>,
    private val compartidorArchivo: (String, String) -> Unit,
    private val uriHandler: UriHandler,
    private val isPackerExpired: MutableState<String>,
    private val mostrarModalExpirado: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The share action holds the MutableState objects rather than their values, so preference
        // changes made before it runs are still read.
        validarPermisosMóduloPaquetes(scope, isPackerExpired, mostrarModalExpirado, AccionCompartirPaquete(paquete, clipboardManager, scope, prefUsarFirmaPaquete, prefFirmaPaquete, prefWhatsappSend, procesandoEnvioImagen, rutaPreviewLocal, compartidorArchivo, uriHandler))
    }
}
