/*
 * Flips a shared Compose boolean state, so each call toggles phone visibility.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal class AlternarTelefonoVisible(
    private val telefonoVisibleLocal: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        telefonoVisibleLocal.value = !telefonoVisibleLocal.value
    }
}
