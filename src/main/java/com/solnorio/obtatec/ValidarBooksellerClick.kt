/*
 * Click handler for a Drive item that can be passed directly as a () -> Unit callback. It plays
 * the click sound, then calls validarPermisosMóduloBookseller with the scope, the expiry state and
 * the expired-modal flag. It also builds an AccionCopiarCompartirDrive from the item, the
 * clipboard, the URI handler and the three sharing preferences.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

class ValidarBooksellerClick(
    private val item: DriveItem,
    private val clipboardManager: ClipboardManager,
    private val uriHandler: UriHandler,
    private val prefUsarFirmaMaterial: MutableState<Boolean>,
    private val prefCustomMessage: MutableState<String>,
    private val prefWhatsappSend: MutableState<String>,
    private val scope: CoroutineScope,
    private val isBooksellerExpired: MutableState<String>,
    private val mostrarModalExpirado: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        // Nothing is copied or shared here: the AccionCopiarCompartirDrive is only handed over as
        // onValido, and the validation function decides whether to run it.
        validarPermisosMóduloBookseller(
            scope = scope,
            isBooksellerExpired = isBooksellerExpired,
            mostrarModalExpirado = mostrarModalExpirado,
            onValido = AccionCopiarCompartirDrive(
                item = item,
                clipboardManager = clipboardManager,
                uriHandler = uriHandler,
                prefUsarFirmaMaterial = prefUsarFirmaMaterial,
                prefCustomMessage = prefCustomMessage,
                prefWhatsappSend = prefWhatsappSend
            )
        )
    }
}
