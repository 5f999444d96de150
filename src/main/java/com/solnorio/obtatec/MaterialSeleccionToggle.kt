/*
 * Toggles one material's id in the shared selection set. The selected flag given at construction
 * decides whether the id is removed or added.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

class MaterialSeleccionToggle(
    private val estaSeleccionado: Boolean,
    private val material: MaterialSeleccion,
    private val seleccionadosState: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // A failing click sound is swallowed, so the selection change still happens.
        try { ReproductorSonidos.reproducirClick() } catch (_: Exception) {}
        if (estaSeleccionado) {
            seleccionadosState.value = seleccionadosState.value.minus(material.id)
        } else {
            seleccionadosState.value = seleccionadosState.value.plus(material.id)
        }
    }
}
