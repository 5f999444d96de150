/*
 * Passes false to onSetProcesando, ending the processing state, and nothing else.
 */
package com.solnorio.obtatec.crm_whatsapp

class RestauracionDriveExternaFinAction(
    private val onSetProcesando: (Boolean) -> Unit
) {
    operator fun invoke() {
        onSetProcesando(false)
    }
}
