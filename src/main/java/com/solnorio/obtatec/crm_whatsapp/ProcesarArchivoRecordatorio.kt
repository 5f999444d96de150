/*
 * Turns a picked file into a pending attachment for one reminder block under edit. Its bytes and
 * extension are stored in archivosPendientes under the block's idLocal. The block at index is then
 * replaced by a copy whose url marks it as pending. Both of these state writes run on
 * Dispatchers.Main.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.GestorArchivosLocales
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Procesa un archivo nuevo para un recordatorio: audio como "audio", video como "video", imagen como "media" y el resto como "documento".
// Audio y video se guardan además en un archivo temporal local.
suspend fun procesarArchivoRecordatorio(
    file: PlatformFile,
    bloqueTemp: MensajePlantilla,
    gestorArchivos: GestorArchivosLocales,
    rutasTempAudio: androidx.compose.runtime.snapshots.SnapshotStateMap<String, String>,
    archivosPendientes: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Pair<ByteArray, String>>,
    edicionRecordatorioBloques: androidx.compose.runtime.snapshots.SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    try {
        val bytes = file.readBytes()
        val nombre = file.name ?: "documento.pdf"
        // A missing name falls back to "documento.pdf", and a name without a dot gives "pdf";
        // lowercasing makes "Nota.MP3" match as "mp3".
        val extension = nombre.substringAfterLast('.', "pdf").lowercase()

        val isAudio = extension in listOf("ogg", "mp3", "m4a", "wav", "aac", "opus")
        val isVideo = extension in listOf("mp4", "mov", "mkv", "avi")
        val isImage = extension in listOf("jpg", "jpeg", "png", "gif", "webp")
        val tipoDetectado = when {
            isAudio -> "audio"
            isVideo -> "video"
            isImage -> "media"
            else -> "documento"
        }

        if (isAudio || isVideo) {
            val prefijo = if (isAudio) "audio" else "video"
            // For idLocal "b1" and extension "mp3" this gives "audio_rec_b1.mp3".
            val tmpName = "${prefijo}_rec_${bloqueTemp.idLocal}.${extension}"
            // A failed temp save is swallowed, so the block is still marked pending, only without
            // a path in rutasTempAudio.
            try {
                gestorArchivos.guardarArchivo(tmpName, bytes)
                val ruta = gestorArchivos.obtenerRutaAbsoluta(tmpName)
                rutasTempAudio[bloqueTemp.idLocal] = ruta
            } catch (_: Exception) {}
        }

        withContext(Dispatchers.Main) {
            archivosPendientes[bloqueTemp.idLocal] = Pair(bytes, extension)
            edicionRecordatorioBloques[index] = bloqueTemp.copy(
                url = "local_pending_$extension",
                tipo = tipoDetectado
            )
        }
    } catch (_: Exception) {
        // If reading or any later step throws, the block keeps its old type and gets an empty url.
        withContext(Dispatchers.Main) {
            edicionRecordatorioBloques[index] = bloqueTemp.copy(url = "")
        }
    }
}
