/*
 * Reads a picked file's bytes, derives a lowercase extension and a block type, and passes them to
 * the edited block list and pending-file map on the Main dispatcher. For audio or video it also
 * saves a copy through gestorArchivos and records its absolute path in rutasTempAudio under the
 * block's idLocal. The block is handed over twice, before and after that copy. A failure in the
 * copy alone is ignored, while any other exception leads to clearPickedBlockContent for the same
 * index.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.GestorArchivosLocales
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Procesa el archivo seleccionado por el usuario: lee los bytes, guarda temp para audio/video, y aplica actualizaciones a UI vía Main. */
suspend fun procesarArchivoSeleccionado(
    file: PlatformFile,
    bloqueTemp: MensajePlantilla,
    gestorArchivos: GestorArchivosLocales,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    index: Int,
    rutasTempAudio: SnapshotStateMap<String, String>
) {
    try {
        val fileBytes = file.readBytes()
        val name = file.name ?: "documento.pdf"
        // When the name has no dot the extension falls back to "pdf"; for example "Nota.MP3" gives
        // "mp3".
        val ext = name.substringAfterLast('.', "pdf").lowercase()

        val videoExts = listOf("mp4", "mov", "mkv", "avi", "webm")
        val audioExts = listOf("ogg", "mp3", "m4a", "wav", "aac", "opus")
        val imageExts = listOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

        val isVideo = ext in videoExts
        val isAudio = ext in audioExts
        val isImage = ext in imageExts

        // The first matching case wins. A "documento" block stays documento for any extension, and
        // a sticker block stays sticker only for an image. So a sticker given "clip.mp4" becomes
        // "media", and "zip" becomes "documento".
        val resolvedType = when {
            bloqueTemp.tipo == "documento" -> "documento"
            bloqueTemp.tipo == "sticker" && isImage -> "sticker"
            isAudio -> "audio"
            isVideo -> "media"
            isImage -> "media"
            else -> "documento"
        }

        // The snapshot collections are only changed inside Main contexts, while reading and
        // classifying run in the caller's context.
        withContext(Dispatchers.Main) {
            storePickedFileBlock(
                archivosPendientes,
                bloqueTemp,
                fileBytes,
                ext,
                edicionBloques,
                index,
                resolvedType,
                name
            )
        }

        try {
            if (isAudio || isVideo) {
                val prefijo = if (isAudio) "audio" else "video"
                // For block "b1" and "x.m4a" this gives "audio_seq_b1.m4a".
                val tempName = "${prefijo}_seq_${bloqueTemp.idLocal}.$ext"
                gestorArchivos.guardarArchivo(tempName, fileBytes)
                val rutaAbsoluta = gestorArchivos.obtenerRutaAbsoluta(tempName)
                withContext(Dispatchers.Main) {
                    registrarRutaTempAudio(rutasTempAudio, bloqueTemp, rutaAbsoluta)
                }
            }
        } catch (e: Exception) {
            // Si falla el guardado temporal se sigue con el bloque igualmente
        }

        withContext(Dispatchers.Main) {
            storePickedFileBlockWithoutName(
                archivosPendientes,
                bloqueTemp,
                fileBytes,
                ext,
                edicionBloques,
                index,
                resolvedType
            )
        }
    } catch (e: Exception) {
        // Read failures and exceptions from the Main updates end here.
        withContext(Dispatchers.Main) {
            clearPickedBlockContent(edicionBloques, index, bloqueTemp)
        }
    }
}
