/*
 * Sets errorAlta to the message that a title needs letters or numbers, and sets estaCargando to
 * false.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

class MostrarErrorTitulo(
    private val errorAlta: MutableState<String>,
    private val estaCargando: MutableState<Boolean>
) {
    operator fun invoke() {
        errorAlta.value = "El título debe contener letras o números."
        estaCargando.value = false
    }
}
