/*
 * Saves a new title for the current material remotely, then copies it into the Compose state,
 * notifies the caller and clears the loading flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun actualizarTituloMaterial(
    titulo: String,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    estaCargando: MutableState<Boolean>
) {
    val idMat = materialActual.value.id
    // Local state and the callback are updated only after this remote write returns without
    // throwing.
    LousmFirebase.actualizarCamposMaterial(idMat, mapOf("title" to titulo))
    val matMod =
        materialActual.value.copy(title = titulo)
    materialActual.value = matMod
    onMaterialEditado(matMod)
    estaCargando.value = false
}
