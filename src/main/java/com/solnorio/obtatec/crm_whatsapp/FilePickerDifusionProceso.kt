package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import io.github.vinceglb.filekit.core.PlatformFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Procesa el archivo elegido en el selector de difusión: lee bytes, detecta tipo por extensión, guarda audio o vídeo en disco y actualiza el bloque en la posición `index` de [difusionBloques]. Si algo falla, deja la url del bloque vacía.
 *
 * @param bloqueTemp Bloque en edición.
 * @param file Archivo de **FileKit** del selector del sistema.
 * @param archivosPendientes Bytes en memoria pendientes de envío.
 * @param rutasTempAudioDifusion Rutas absolutas de los archivos temporales de audio o vídeo.
 * @param difusionBloques Lista mutable del flujo; se sustituye el elemento `index`.
 */
internal class FilePickerDifusionProceso(
    private val file: PlatformFile,
    private val bloqueTemp: MensajePlantilla,
    private val gestorArchivos: GestorArchivosLocales,
    private val rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    private val difusionBloques: SnapshotStateList<MensajePlantilla>,
    private val index: Int,
) {
    suspend fun run() {
        try {
            // Any failure from here on, including the main-thread update, is caught by the outer
            // catch and leaves the block's path empty.
            val bytes = file.readBytes()
            val fileName = file.name ?: "documento.pdf"
            // Without a dot the extension defaults to pdf: "Foto.JPG" gives "jpg" and "nota" gives
            // "pdf".
            val ext = fileName.substringAfterLast('.', "pdf").lowercase()

            val vidExts = listOf("mp4", "mov", "mkv", "avi")
            val audExts = listOf("ogg", "mp3", "m4a", "wav", "aac", "opus")
            val imgExts = listOf("jpg", "jpeg", "png", "gif", "webp")

            val isVid = vidExts.contains(ext)
            val isAud = audExts.contains(ext)
            val isImg = imgExts.contains(ext)

            // Images are typed "media", and anything unlisted, including the pdf default, is
            // "documento".
            val tipoMedia = when {
                isAud -> "audio"
                isVid -> "video"
                isImg -> "media"
                else -> "documento"
            }

            // Guardar los bytes de audio o vídeo en almacenamiento local y registrar su ruta absoluta
            if (isAud || isVid) {
                val prefix = if (isAud) "audio" else "video"
                // The name comes from the block id, so a new pick for the same block and extension
                // overwrites the file, e.g. "audio_dif_<idLocal>.ogg".
                val tempFileName = "${prefix}_dif_${bloqueTemp.idLocal}.$ext"
                // A failed save is swallowed, so the block is still marked pending but no path is
                // recorded.
                try {
                    gestorArchivos.guardarArchivo(tempFileName, bytes)
                    rutasTempAudioDifusion[bloqueTemp.idLocal] = gestorArchivos.obtenerRutaAbsoluta(tempFileName)
                } catch(e: Exception) { /* ignore */ }
            }

            // Block state updates run on the main dispatcher.
            withContext(Dispatchers.Main) {
                FilePickerPendienteLocal(
                    archivosPendientes, bloqueTemp, bytes, ext, difusionBloques, index, tipoMedia
                ).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                FilePickerBloqueVacio(difusionBloques, index, bloqueTemp).run()
            }
        }
    }
}
