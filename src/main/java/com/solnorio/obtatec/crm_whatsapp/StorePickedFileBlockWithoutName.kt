/*
 * Queues a picked file's bytes and extension under the block's idLocal and swaps the slot at
 * targetIndex for a typed copy of bloqueTemp with a pending url, leaving contactoNombre unchanged.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal suspend fun storePickedFileBlockWithoutName(
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    bloqueTemp: MensajePlantilla,
    fileBytes: ByteArray,
    ext: String,
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    targetIndex: Int,
    resolvedType: String
) {
    val pendingId = bloqueTemp.idLocal
    // A repeat pick for the same idLocal overwrites the earlier bytes.
    archivosPendientes[pendingId] = Pair(fileBytes, ext)

    edicionBloques[targetIndex] = bloqueTemp.copy(
        tipo = resolvedType,
        url = "local_pending_$ext"
    )
}
