/*
 * Applies a background-removal result to the preview state, setting the success flag only for a
 * non-null result, and always clears the processing flag.
 */
package com.solnorio.obtatec

suspend fun aplicarFondoRemovido(resIA: ByteArray?, imagenVistaPrevia: androidx.compose.runtime.MutableState<ByteArray?>, fondoRemovidoExitosamente: androidx.compose.runtime.MutableState<Boolean>, procesandoFondoIA: androidx.compose.runtime.MutableState<Boolean>) {
    if (resIA != null) {
        imagenVistaPrevia.value = resIA
        fondoRemovidoExitosamente.value = true
    }
    procesandoFondoIA.value = false
}
