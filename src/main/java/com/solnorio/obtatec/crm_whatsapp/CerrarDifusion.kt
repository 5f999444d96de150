/*
 * Closes the broadcast view by discarding pending files and temporary audio paths, resetting the
 * running action to 0, then calling onCerrar.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

fun cerrarDifusion(
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    accionEjecutando: MutableState<Int>
) {
    archivosPendientes.clear()
    rutasTempAudioDifusion.clear()
    accionEjecutando.value = 0
    onCerrar()
}
