/*
 * Clears the shared loading flag held in Compose state.
 */
package com.solnorio.obtatec

suspend fun desmarcarCarga(estaCargando: androidx.compose.runtime.MutableState<Boolean>) {
    estaCargando.value = false
}
