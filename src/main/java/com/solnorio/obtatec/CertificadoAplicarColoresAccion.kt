/*
 * Applies a chosen pair of certificate colours: after a click sound it updates both hex states for
 * the UI, then stores the same strings under the cert_color_primario and cert_color_oscuro keys.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings

class CertificadoAplicarColoresAccion(
    private val hexPrim: String,
    private val hexOsc: String,
    private val settings: Settings,
    private val colorPrimarioCertHex: MutableState<String>,
    private val colorOscuroCertHex: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        colorPrimarioCertHex.value = hexPrim
        colorOscuroCertHex.value = hexOsc
        settings.putString("cert_color_primario", hexPrim)
        settings.putString("cert_color_oscuro", hexOsc)
    }
}
