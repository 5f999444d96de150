/*
 * Clears the publishing flag through guardarEstaPublicando, which writes the value straight into
 * the state, and only then calls onVolver.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun finalizarPublicacion(onVolver: () -> Unit, estaPublicando: MutableState<Boolean>) {
    guardarEstaPublicando(estaPublicando, false); onVolver()
}

fun guardarEstaPublicando(estaPublicando: MutableState<Boolean>, valor: Boolean) {
    estaPublicando.value = valor
}
