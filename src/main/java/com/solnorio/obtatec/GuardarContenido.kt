/*
 * Saves a material's content text to the backend, then copies it into local state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * The id is read before the suspending call, and the callback receives the same copy that is
 * stored locally.
 */
suspend fun guardarContenido(content: String, onMaterialEditado: (MaterialItem) -> Unit, materialActual: MutableState<MaterialItem>, estaCargando: MutableState<Boolean>) { val matId = materialActual.value.id; LousmFirebase.actualizarCamposMaterial(matId, mapOf("content" to content)); val matMod = materialActual.value.copy(content = content); materialActual.value = matMod; onMaterialEditado(matMod); estaCargando.value = false }
