/*
 * Replaces a material's type list on the backend, then copies it into local state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * The list is stored whole, not merged with the old types; an empty list clears them all.
 */
suspend fun guardarTipo(nuevaLista: List<String>, onMaterialEditado: (MaterialItem) -> Unit, materialActual: MutableState<MaterialItem>, estaCargando: MutableState<Boolean>) { val matId = materialActual.value.id; LousmFirebase.actualizarCamposMaterial(matId, mapOf("type" to nuevaLista)); val matMod = materialActual.value.copy(type = nuevaLista); materialActual.value = matMod; onMaterialEditado(matMod); estaCargando.value = false }
