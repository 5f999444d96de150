/*
 * Saves a new price for the current material remotely, then copies it into the Compose state,
 * notifies the caller and clears the loading flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun actualizarPrecioMaterial(
    num: Double,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    estaCargando: MutableState<Boolean>
) {
    val idMat = materialActual.value.id
    // The remote write runs first, so local state and the callback change only after it returns
    // without throwing.
    LousmFirebase.actualizarCamposMaterial(idMat, mapOf("price" to num))
    val matMod =
        materialActual.value.copy(price = num)
    materialActual.value = matMod
    onMaterialEditado(matMod)
    estaCargando.value = false
}
