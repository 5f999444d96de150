/*
 * Sets errorAlta to the duplicate-name message and sets estaCargando to false, ending the loading
 * state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

class MostrarErrorDuplicado(
    private val errorAlta: MutableState<String>,
    private val estaCargando: MutableState<Boolean>
) {
    operator fun invoke() {
        errorAlta.value = "Ya existe un material con este nombre."
        estaCargando.value = false
    }
}
