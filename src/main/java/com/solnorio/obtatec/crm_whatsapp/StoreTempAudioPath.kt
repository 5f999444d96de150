/*
 * Records an audio path in rutasTempAudio keyed by the block's idLocal; a later call for that
 * block replaces it.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap

private suspend fun storeTempAudioPath(
    rutasTempAudio: SnapshotStateMap<String, String>,
    bloqueTemp: MensajePlantilla,
    rutaAbsoluta: String
) {
    val pendingId = bloqueTemp.idLocal
    rutasTempAudio[pendingId] = rutaAbsoluta
}
