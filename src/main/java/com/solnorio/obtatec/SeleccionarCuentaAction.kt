/*
 * Click handler that plays the click sound, then writes its account into the shared
 * selected-account state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

private class SeleccionarCuentaAction(
    private val cuenta: CuentaPublicitaria,
    private val cuentaSeleccionada: MutableState<CuentaPublicitaria?>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        cuentaSeleccionada.value = cuenta
    }
}
