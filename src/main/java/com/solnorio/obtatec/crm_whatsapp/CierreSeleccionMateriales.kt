/*
 * Sets the bulk-send flag to false, calls onCerrar only when not on desktop, then clears the
 * material selection by passing an empty set.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.MaterialItem

private suspend fun cierreSeleccionMateriales(
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    onMaterialesSelect: (Set<MaterialItem>) -> Unit,
    enviandoMasivoMateriales: MutableState<Boolean>
) {
    enviandoMasivoMateriales.value = false
    if (!esDesktop) onCerrar()
    onMaterialesSelect(emptySet())
}
