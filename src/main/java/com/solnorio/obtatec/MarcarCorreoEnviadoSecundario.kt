package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Marca el correo como enviado y apaga el estado de carga.
 */
internal fun marcarCorreoEnviadoSecundario(
    exitoCorreo: MutableState<Boolean>,
    enviandoCorreo: MutableState<Boolean>
) {
    // Leaves errorCorreo untouched, so any earlier error message stays visible.
    exitoCorreo.value = true
    enviandoCorreo.value = false
}
