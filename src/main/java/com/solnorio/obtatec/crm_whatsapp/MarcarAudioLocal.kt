/*
 * Links a block to its local audio file: the path is stored under the block's idLocal and the
 * block becomes an audio block.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal suspend fun marcarAudioLocal(
    b: MensajePlantilla,
    ruta: String,
    difusionBloques: SnapshotStateList<MensajePlantilla>,
    index: Int,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>
) {
    rutasTempAudioDifusion[b.idLocal] = ruta
    // The "local_pending_ogg" url marks that no uploaded url exists yet.
    difusionBloques[index] = b.copy(tipo = "audio", url = "local_pending_ogg")
}
