package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Actualiza la vista local y delega en el padre la edición del material.
 */
internal class GuardarMaterialEditado(
    private val matModificado: MaterialItem,
    private val onMaterialEditado: (MaterialItem) -> Unit,
    private val materialActual: MutableState<MaterialItem>
) {
    /**
     * Local state is set first, so it keeps the edit even if the callback throws.
     */
    suspend operator fun invoke() {
        materialActual.value = matModificado
        onMaterialEditado(matModificado)
    }
}
