/*
 * Clears the index of the package being sent, then calls onCerrar only when not on desktop.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun cerrarTrasEnvio(
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    paqueteEnviandoIndex: MutableState<Int?>
) {
    // Null means no package is currently marked as sending.
    paqueteEnviandoIndex.value = null
    if (!esDesktop) {
        onCerrar()
    }
}
