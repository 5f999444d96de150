package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Descarta los archivos y audios pendientes, reinicia la acción en curso y cierra el modal
suspend fun limpiarYCerrarDifusion(
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    accionEjecutando: MutableState<Int>
) {
    // Cleared before closing, so a reopened modal starts with no pending files.
    archivosPendientes.clear()
    rutasTempAudioDifusion.clear()

    // Reset to 0, not null.
    accionEjecutando.value = 0

    onCerrar()
}
