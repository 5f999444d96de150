package com.solnorio.obtatec

suspend fun aplicarFondoRemovido(resIA: ByteArray?, imagenVistaPrevia: androidx.compose.runtime.MutableState<ByteArray?>, fondoRemovidoExitosamente: androidx.compose.runtime.MutableState<Boolean>, procesandoFondoIA: androidx.compose.runtime.MutableState<Boolean>) {
    // A null result leaves the preview and success flag unchanged.
    if (resIA != null) {
        asignarImagenVistaPrevia(imagenVistaPrevia, resIA)
        asignarFondoRemovido(fondoRemovidoExitosamente, true)
    }
    // Cleared in both cases, so a failed removal still ends processing.
    asignarProcesandoFondoIA(procesandoFondoIA, false)
}
