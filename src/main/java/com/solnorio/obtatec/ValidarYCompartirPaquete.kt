/*
 * Wraps the package share click in validarPermisosMóduloPaquetes and passes it the scope and
 * expiry state it receives.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.CoroutineScope

internal fun ValidarYCompartirPaquete(
    paquete: PaqueteItem,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    scope: CoroutineScope,
    prefWhatsappSend: androidx.compose.runtime.MutableState<String>,
    procesandoEnvioImagen: androidx.compose.runtime.MutableState<Boolean>,
    rutaPreviewLocal: androidx.compose.runtime.MutableState<String?>,
    compartidorArchivo: (String, String) -> Unit,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    isPackerExpired: androidx.compose.runtime.MutableState<String>,
    mostrarModalExpirado: androidx.compose.runtime.MutableState<Boolean>
) {
    // CompartirPaqueteClick only builds the lambda here, so nothing is copied, played or shared
    // until that lambda is invoked; the state objects pass through unchanged.
    validarPermisosMóduloPaquetes(
        scope,
        isPackerExpired,
        mostrarModalExpirado,
        CompartirPaqueteClick(
            paquete, clipboardManager, scope, prefWhatsappSend,
            procesandoEnvioImagen, rutaPreviewLocal, compartidorArchivo, uriHandler
        )
    )
}
