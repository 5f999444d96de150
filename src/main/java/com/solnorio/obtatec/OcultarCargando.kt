/*
 * Sets the shared loading flag to false; nothing else changes.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun ocultarCargando(
    estaCargando: MutableState<Boolean>
    ) {
    estaCargando.value = false
}
