/*
 * Clears the pending-file and temporary-path maps, sets accionEjecutando back to 0, and only then
 * calls onCerrar, so the callback runs after the state is emptied.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlin.Pair

private class LimpiarDifusionAccion(
    private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    private val rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    private val onCerrar: () -> Unit,
    private val accionEjecutando: MutableState<Int>
) {
    suspend operator fun invoke() {
        archivosPendientes.clear()
        rutasTempAudioDifusion.clear()
        accionEjecutando.value = 0
        onCerrar()
    }
}
