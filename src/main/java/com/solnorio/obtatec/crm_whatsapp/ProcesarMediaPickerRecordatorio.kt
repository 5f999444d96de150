/*
 * Reads a picked file's bytes and decides from its extension whether it is a video. For a video,
 * it saves a temporary copy and stores its path in rutasTempAudio under the block's idLocal, the
 * map audio previews also use. It then passes the bytes and extension to
 * registrarArchivoPendienteMedia on the main thread. If reading or registering throws, the slot is
 * reset through limpiarContenidoBloque.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import io.github.vinceglb.filekit.core.PlatformFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun procesarMediaPickerRecordatorio(
    file: PlatformFile,
    bloqueTemp: MensajePlantilla,
    gestorArchivos: GestorArchivosLocales,
    rutasTempAudio: SnapshotStateMap<String, String>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    edicionRecordatorioBloques: SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    try {
        // 1. Obtenemos bytes
        val fileBytes = file.readBytes()

        val fileName = file.name ?: "media.jpg"
        val isVideo = fileName.endsWith(".mp4", true) || fileName.endsWith(".mov", true) || fileName.endsWith(".mkv", true)
        // For example, "clip.MOV" gives mp4, "photo.PNG" gives png, and a name with no dot gives
        // jpg.
        val extension = if (isVideo) "mp4" else fileName.substringAfterLast('.', "jpg").lowercase()

        // 2. Guardar copia temporal para previsualizar el video
        if (isVideo) {
            try {
                val nombreVideoTmp = "video_rec_${bloqueTemp.idLocal}.$extension"
                gestorArchivos.guardarArchivo(nombreVideoTmp, fileBytes)
                rutasTempAudio[bloqueTemp.idLocal] = gestorArchivos.obtenerRutaAbsoluta(nombreVideoTmp)
            } catch (e: Exception) {
                // La previsualización es opcional; se continúa sin ella
            }
        }

        // 3. Lógica común
        withContext(Dispatchers.Main) {
            registrarArchivoPendienteMedia(
                archivosPendientes,
                bloqueTemp,
                fileBytes,
                extension,
                edicionRecordatorioBloques,
                index,
                isVideo
            )
        }
    } catch (e: Exception) {
        // Rebuilds the slot from bloqueTemp, not from its current contents.
        withContext(Dispatchers.Main) { limpiarContenidoBloque(edicionRecordatorioBloques, index, bloqueTemp) }
    }
}
