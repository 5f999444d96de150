/*
 * Reads a picked file and treats it as a video if its name ends in .mp4, .mov or .mkv; a video
 * also gets a temporary copy, whose absolute path is stored in rutasTempAudioDifusion under the
 * block's idLocal. The bytes and extension then go to MediaPickerPendienteLocal on the main
 * dispatcher. If reading the file or that step throws, MediaPickerBloqueVacio runs on the main
 * dispatcher instead.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import io.github.vinceglb.filekit.core.PlatformFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class MediaPickerDifusionWork(
    private val file: PlatformFile,
    private val bloqueTemp: MensajePlantilla,
    private val gestorArchivos: GestorArchivosLocales,
    private val rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    private val difusionBloques: SnapshotStateList<MensajePlantilla>,
    private val index: Int
) {
    suspend operator fun invoke() {
        try {
            val bytes = file.readBytes()
            val nombre = file.name ?: "media.jpg"
            val esVideo = nombre.endsWith(".mp4", ignoreCase = true) || nombre.endsWith(".mov", ignoreCase = true) || nombre.endsWith(".mkv", ignoreCase = true)
            // Videos always get mp4 whatever their suffix, so clip.MOV gives mp4; other names keep
            // their lowercased suffix, and a name with no dot falls back to jpg.
            val ext = if (esVideo) "mp4" else nombre.substringAfterLast('.', "jpg").lowercase()
            if (esVideo) {
                // A failed temporary copy of the video does not abort the pick
                try {
                    val tempName = "video_dif_${bloqueTemp.idLocal}.$ext"
                    gestorArchivos.guardarArchivo(tempName, bytes)
                    rutasTempAudioDifusion[bloqueTemp.idLocal] = gestorArchivos.obtenerRutaAbsoluta(tempName)
                } catch (_: Exception) {}
            }
            withContext(Dispatchers.Main) {
                MediaPickerPendienteLocal(archivosPendientes, bloqueTemp, bytes, ext, difusionBloques, index).run()
            }
        } catch (_: Exception) {
            withContext(Dispatchers.Main) { MediaPickerBloqueVacio(difusionBloques, index, bloqueTemp).run() }
        }
    }
}
