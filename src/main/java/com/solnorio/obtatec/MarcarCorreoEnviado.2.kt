/*
 * Records a successful send by setting the success flag and clearing the in-progress flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

// 1. Acción de éxito
fun marcarCorreoEnviado(exitoCorreo: MutableState<Boolean>, enviandoCorreo: MutableState<Boolean>) {
    exitoCorreo.value = true
    enviandoCorreo.value = false
}
