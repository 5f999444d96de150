/*
 * Resets broadcast action state by emptying both pending maps and setting accionEjecutando to 0,
 * then calls onCerrar.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

suspend fun limpiarDifusionAccion(
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    accionEjecutando: MutableState<Int>,
    onCerrar: () -> Unit
) {
    archivosPendientes.clear()
    rutasTempAudioDifusion.clear()
    accionEjecutando.value = 0
    // onCerrar runs only after every piece of state above has been reset.
    onCerrar()
}
