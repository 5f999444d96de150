/*
 * Saves a material's category to the backend, then copies it into local state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Local state and the callback change only after the remote update returns, and loading is cleared
 * last.
 */
suspend fun guardarCategoria(category: String, onMaterialEditado: (MaterialItem) -> Unit, materialActual: MutableState<MaterialItem>, estaCargando: MutableState<Boolean>) { val matId = materialActual.value.id; LousmFirebase.actualizarCamposMaterial(matId, mapOf("category" to category)); val matMod = materialActual.value.copy(category = category); materialActual.value = matMod; onMaterialEditado(matMod); estaCargando.value = false }
