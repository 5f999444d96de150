/*
 * Clears the saving flag so that observers of it see the save as finished.
 */
package com.solnorio.obtatec

fun finGuardado(guardando: androidx.compose.runtime.MutableState<Boolean>) {
    guardando.value = false
}
