/*
 * Click handler that plays the click sound, then writes its campaign into the shared
 * pending-deletion state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

private class BorrarCampanaAction(
    private val campana: CampanaMeta,
    private val campanaABorrar: MutableState<CampanaMeta?>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        campanaABorrar.value = campana
    }
}
