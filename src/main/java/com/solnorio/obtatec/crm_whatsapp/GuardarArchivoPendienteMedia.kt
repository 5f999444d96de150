package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Guarda en archivosPendientes el par (bytes, ext) y actualiza el bloque con tipo y marcador "local_pending_<ext>". */
internal suspend fun registrarArchivoPendienteMedia(
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    bloque: MensajePlantilla,
    bytes: ByteArray,
    ext: String,
    isVideoFile: Boolean,
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    // A new file for the same idLocal replaces the pending bytes.
    archivosPendientes[bloque.idLocal] = Pair(bytes, ext)
    // Only a non-video sticker keeps "sticker"; every other type, documento included, becomes
    // "media".
    val tipoFinal = if (bloque.tipo == "sticker" && !isVideoFile) "sticker" else "media"
    // index must be within edicionBloques; e.g. ext "webp" gives "local_pending_webp".
    edicionBloques[index] = bloque.copy(tipo = tipoFinal, url = "local_pending_$ext")
}
