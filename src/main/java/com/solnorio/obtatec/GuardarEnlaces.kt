/*
 * Saves both of a material's links to the backend in one update, then copies them locally and
 * leaves link editing.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun guardarEnlaces(onMaterialEditado: (MaterialItem) -> Unit, materialActual: MutableState<MaterialItem>, nuevoEnlace: MutableState<String>, nuevoEnlaceDemo: MutableState<String>, editandoEnlace: MutableState<Boolean>, estaCargando: MutableState<Boolean>) {
    // Both links are sent in one map, so neither is written alone; editing and loading end only
    // after the local update.
    val matId = materialActual.value.id; LousmFirebase.actualizarCamposMaterial(matId, mapOf("link" to nuevoEnlace.value, "linkDemo" to nuevoEnlaceDemo.value)); val matMod = materialActual.value.copy(link = nuevoEnlace.value, linkDemo = nuevoEnlaceDemo.value); materialActual.value = matMod; onMaterialEditado(matMod); editandoEnlace.value = false; estaCargando.value = false
}
