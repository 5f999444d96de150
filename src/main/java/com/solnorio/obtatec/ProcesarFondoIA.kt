/*
 * Runs background removal on the Default dispatcher, then applies the result to the Compose state
 * on Main. The processing flag is cleared even when removal returns null.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun procesarFondoIA(imagenOriginalRespaldo: androidx.compose.runtime.MutableState<ByteArray?>, imagenVistaPrevia: androidx.compose.runtime.MutableState<ByteArray?>, fondoRemovidoExitosamente: androidx.compose.runtime.MutableState<Boolean>, procesandoFondoIA: androidx.compose.runtime.MutableState<Boolean>) {
    val resIA = withContext(Dispatchers.Default) { quitarFondoIA(imagenOriginalRespaldo) }
    withContext(Dispatchers.Main) {
        aplicarFondoRemovido(resIA, imagenVistaPrevia, fondoRemovidoExitosamente, procesandoFondoIA)
    }
}
