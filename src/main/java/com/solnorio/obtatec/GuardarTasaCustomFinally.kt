/*
 * Clears a shared Compose saving flag, ignoring the coroutine scope it is invoked with.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// --- OPERACIÓN 2: Finally (Hilo principal) ---
class GuardarTasaCustomFinally(
    private val guardandoTasaCustom: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // GuardarTasaCustomSuspend runs this on the main dispatcher after a save succeeds or
        // fails, undoing its earlier true.
        guardandoTasaCustom.value = false
    }
}
