/*
 * Resets a bulk send: clears the sending flag, closes the view only when not on desktop, then
 * hands the selection callback an empty set.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

class LimpiarSeleccionDriveCoroutine<T>(
    private val esDesktop: Boolean,
    private val onCerrar: () -> Unit,
    private val onDriveSelect: (Set<T>) -> Unit,
    private val enviandoMasivoDrive: MutableState<Boolean>
) {
    operator fun invoke() {
        enviandoMasivoDrive.value = false
        if (!esDesktop) onCerrar()
        onDriveSelect(emptySet())
    }
}
