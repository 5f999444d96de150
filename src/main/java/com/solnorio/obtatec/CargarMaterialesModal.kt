/*
 * Fetches the materials from LousmFirebase.obtenerMaterialesParaAdmin and replaces the list
 * state's value with them.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun cargarMaterialesModal(listaMateriales: MutableState<List<MaterialSeleccion>>) {
    val res = com.solnorio.obtatec.LousmFirebase.obtenerMaterialesParaAdmin()
    listaMateriales.value = res
}
