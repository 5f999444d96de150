/*
 * Makes the given sub-prompt the active tab by writing its id into the shared active-tab state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal class SeleccionarPestanaLambda constructor(
    private val subPrompt: SubPrompt,
    private val pestañaActiva: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        pestañaActiva.value = subPrompt.id
    }
}
