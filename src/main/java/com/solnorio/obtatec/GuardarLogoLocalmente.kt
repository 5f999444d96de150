/*
 * Makes a Base64 logo the current one and turns logo inclusion on both in state and in persisted
 * settings. It then clears the pending image backup and preview, plays a transition sound and
 * shows a green toast.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope

fun guardarLogoLocalmente(
    b64: String,
    settings: Settings,
    logoLocalBase64: MutableState<String>,
    incluirLogoEnCertificado: MutableState<Boolean>,
    imagenOriginalRespaldo: MutableState<ByteArray?>,
    imagenVistaPrevia: MutableState<ByteArray?>,
    scope: CoroutineScope,
    mensajeToast: MutableState<String>,
    tipoColorToast: MutableState<String>,
    mostrarToast: MutableState<Boolean>
) {
    logoLocalBase64.value = b64
    // The cert_incluir_logo key keeps the inclusion choice in Settings, not just in memory.
    incluirLogoEnCertificado.value = true; settings.putBoolean("cert_incluir_logo", true)
    imagenOriginalRespaldo.value = null; imagenVistaPrevia.value = null
    ReproductorSonidos.reproducirTransicion()
    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "Logo guardado localmente", "verde")
}
