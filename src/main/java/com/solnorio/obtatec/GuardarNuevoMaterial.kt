/*
 * Puts a newly created material at the front of the shared CacheMateriales list and mirrors that
 * list into the screen's state. It then closes the add-material modal and resets each passed form
 * field to its default.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun guardarNuevoMaterial(
    nuevoMaterialUi: MaterialItem,
    materialesState: MutableState<List<MaterialItem>>,
    mostrarModalAltaState: MutableState<Boolean>,
    nuevoTitleState: MutableState<String>,
    nuevoPriceState: MutableState<String>,
    nuevoLinkState: MutableState<String>,
    nuevoCategoryState: MutableState<String>,
    nuevoContentState: MutableState<String>,
    nuevoAvailableState: MutableState<Boolean>,
    nuevaPortadaBytesState: MutableState<ByteArray?>,
    errorAltaState: MutableState<String>
) {
    // Actualizar caché local (Nos aseguramos de sumarlo a la lista existente, al principio)
    CacheMateriales.materiales = listOf(nuevoMaterialUi) + CacheMateriales.materiales
    // Reads the cache back after prepending, so the screen shows the new item first.
    materialesState.value = CacheMateriales.materiales

    // Limpiar y cerrar
    mostrarModalAltaState.value = false
    nuevoTitleState.value = ""
    nuevoPriceState.value = ""
    nuevoLinkState.value = ""
    nuevoCategoryState.value = ""
    nuevoContentState.value = ""
    // Availability resets to true, so the next form starts with the material marked available.
    nuevoAvailableState.value = true
    nuevaPortadaBytesState.value = null
    errorAltaState.value = ""
}
