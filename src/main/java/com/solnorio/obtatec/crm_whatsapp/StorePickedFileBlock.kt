/*
 * Keeps a picked file's bytes and extension in archivosPendientes under the block's idLocal, then
 * replaces the slot at targetIndex with a copy of bloqueTemp carrying the resolved type and a
 * pending url.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal suspend fun storePickedFileBlock(
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    bloqueTemp: MensajePlantilla,
    fileBytes: ByteArray,
    ext: String,
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    targetIndex: Int,
    resolvedType: String,
    rawFileNameForFallback: String
) {
    val pendingId = bloqueTemp.idLocal
    archivosPendientes[pendingId] = Pair(fileBytes, ext)
    // Only type "documento" takes rawFileNameForFallback as contactoNombre; every other type keeps
    // bloqueTemp's existing name.
    val displayName = if (resolvedType == "documento") rawFileNameForFallback else bloqueTemp.contactoNombre

    // With ext "pdf" the url becomes "local_pending_pdf".
    edicionBloques[targetIndex] = bloqueTemp.copy(
        tipo = resolvedType,
        url = "local_pending_$ext",
        contactoNombre = displayName
    )
}
