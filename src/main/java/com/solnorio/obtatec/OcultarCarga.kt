/*
 * Sets the loading flag to false; although it is declared suspend, it makes no suspending call.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

suspend fun ocultarCarga(estaCargandoState: MutableState<Boolean>) {
        var estaCargando by estaCargandoState
        estaCargando = false
    }
