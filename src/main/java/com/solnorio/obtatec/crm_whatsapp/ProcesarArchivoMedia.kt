/*
 * Reads a picked file's bytes, classifies it as video or image by extension, and registers it as
 * pending media for the block at index. Videos are also saved to a temporary file, whose path goes
 * through registrarRutaTempAudio. If reading fails, the block at index is reset with an empty url.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.GestorArchivosLocales
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun procesarArchivoMedia(
    file: PlatformFile,
    bloqueTemp: MensajePlantilla,
    gestorArchivos: GestorArchivosLocales,
    rutasTempAudio: SnapshotStateMap<String, String>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    try {
        val bytes = file.readBytes()
        val fileName = file.name ?: "media.jpg"
        val isVideo = fileName.endsWith(".mp4", true) || fileName.endsWith(".mov", true) || fileName.endsWith(".mkv", true)
        // For example, "Clip.MOV" gives "mp4", "Photo.PNG" gives "png", and a name without a dot
        // falls back to "jpg".
        val mimeType = if (isVideo) "mp4" else fileName.substringAfterLast('.', "jpg").lowercase()
        try {
            if (isVideo) {
                val tempFileName = "video_seq_${bloqueTemp.idLocal}.$mimeType"
                gestorArchivos.guardarArchivo(tempFileName, bytes)
                val rutaAbsoluta = gestorArchivos.obtenerRutaAbsoluta(tempFileName)
                withContext(Dispatchers.Main) { registrarRutaTempAudio(rutasTempAudio, bloqueTemp, rutaAbsoluta) }
            }
        } catch (e: Exception) {}
        withContext(Dispatchers.Main) {
            registrarArchivoPendienteMedia(archivosPendientes, bloqueTemp, bytes, mimeType, isVideo, edicionBloques, index)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { edicionBloques[index] = bloqueTemp.copy(url = "") }
    }
}
