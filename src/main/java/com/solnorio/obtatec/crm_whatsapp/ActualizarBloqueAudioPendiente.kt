/*
 * Stores the absolute path of a saved audio preview under the block's idLocal, then marks the
 * block at index as audio with the pending placeholder url.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

fun actualizarBloqueAudioPendiente(
    rutasTempAudio: SnapshotStateMap<String, String>,
    idLocal: String,
    gestorArchivos: GestorArchivosLocales,
    tmp: String,
    edicionRecordatorioBloques: SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    // Keyed by idLocal, so a later save replaces the earlier path.
    rutasTempAudio[idLocal] =
        gestorArchivos.obtenerRutaAbsoluta(tmp)
    // Re-reads the current element so other edits are kept; only tipo and url change.
    edicionRecordatorioBloques[index] =
        edicionRecordatorioBloques[index].copy(
            tipo = "audio",
            url = "local_pending_ogg"
        )
}
