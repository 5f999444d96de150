/*
 * Ends a Drive send by clearing the in-progress index, then closes the panel through onCerrar only
 * when not on desktop.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

// =========================================================================================
// CERRAR PANEL TRAS ENVÍO (DRIVE)
// =========================================================================================
suspend fun cerrarPanelEnvioDrive(
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    driveEnviandoIndex: MutableState<Int?>
) {
    // Cleared first, so it resets even on desktop, where the panel stays open.
    driveEnviandoIndex.value = null
    if (!esDesktop) onCerrar()
}
