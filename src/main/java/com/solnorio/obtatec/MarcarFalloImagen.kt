/*
 * Raises the image-failure flag; this function only ever sets it to true.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun marcarFalloImagen(falloImagen: MutableState<Boolean>){
    falloImagen.value = true
}
