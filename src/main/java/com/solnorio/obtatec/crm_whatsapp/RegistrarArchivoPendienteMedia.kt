/*
 * Does the same state update as procesarArchivoRecordatorio for bytes the caller already has, with
 * no temp file and no dispatcher switch; esVideo alone picks the type.
 */
package com.solnorio.obtatec.crm_whatsapp

// Registra en el estado un archivo (imagen o video) pendiente.
fun registrarArchivoPendienteMedia(
    archivosPendientes: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Pair<ByteArray, String>>,
    bloqueTemp: MensajePlantilla,
    bytes: ByteArray,
    ext: String,
    edicionRecordatorioBloques: androidx.compose.runtime.snapshots.SnapshotStateList<MensajePlantilla>,
    index: Int,
    esVideo: Boolean
) {
    archivosPendientes[bloqueTemp.idLocal] = Pair(bytes, ext)
    // For ext "png" the url becomes "local_pending_png".
    edicionRecordatorioBloques[index] = bloqueTemp.copy(
        url = "local_pending_$ext",
        tipo = if (esVideo) "video" else "media"
    )
}
