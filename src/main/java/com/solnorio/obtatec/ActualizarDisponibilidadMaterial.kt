/*
 * Saves one material's availability remotely, then updates the Compose state, notifies the caller
 * and clears the loading flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun actualizarDisponibilidadMaterial(
    disponible: Boolean,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    estaCargando: MutableState<Boolean>
) {
    val id = leerMaterialActual(materialActual).id
    LousmFirebase.actualizarCamposMaterial(id, mapOf("available" to disponible))
    val matMod = leerMaterialActual(materialActual).copy(available = disponible)
    setMaterialActual(materialActual, matMod)
    onMaterialEditado(matMod)
    // The loading flag is cleared only if the remote write returns without throwing.
    setEstaCargando(estaCargando, false)
}
