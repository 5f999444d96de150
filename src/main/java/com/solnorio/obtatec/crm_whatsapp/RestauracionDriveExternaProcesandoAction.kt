/*
 * Passes false to onSetProcesando when invoked; no other state changes.
 */
package com.solnorio.obtatec.crm_whatsapp

class RestauracionDriveExternaProcesandoAction(
    private val onSetProcesando: (Boolean) -> Unit
) {
    operator fun invoke() {
        onSetProcesando(false)
    }
}
