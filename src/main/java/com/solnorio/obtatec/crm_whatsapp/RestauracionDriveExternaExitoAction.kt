/*
 * Sets the last-copy text to a fixed success message, then passes false to onSetProcesando.
 */
package com.solnorio.obtatec.crm_whatsapp

class RestauracionDriveExternaExitoAction(
    private val onSetUltimaCopia: (String) -> Unit,
    private val onSetProcesando: (Boolean) -> Unit
) {
    operator fun invoke() {
        onSetUltimaCopia("Restaurada exitosamente")
        onSetProcesando(false)
    }
}
