/*
 * Reads a picked file inside a coroutine and classifies it by extension. For audio or video it
 * also saves a temp copy and records its absolute path in rutasTempAudio. It then switches to the
 * main dispatcher to run ActualizarMensajeArchivoPendiente. If reading fails, or anything else
 * outside the inner temp-copy try throws, it runs ActualizarMensajeNodo on the main dispatcher
 * instead, which clears the message's URL.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import io.github.vinceglb.filekit.core.PlatformFile

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProcesarArchivoMenuCoroutine(private val file: PlatformFile, private val idLocalMsg: String, private val gestorArchivos: GestorArchivosLocales, private val rutasTempAudio: SnapshotStateMap<String, String>, private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>, private val nodoTemp: NodoMenu, private val indexMsg: Ref.IntRef, private val msjOriginal: MensajeNodoMenu, private val nodosMenu: SnapshotStateList<NodoMenu>, private val indexNodo: Int) {
    suspend operator fun invoke() {
        try {
            val fileBytes = file.readBytes()
            // A file with no name is treated as archivo.jpg, so it classifies as an image.
            val name = file.name ?: "archivo.jpg"
            // With no dot the default "jpg" is used; "Foto.PNG" gives "png", and "a.tar.gz" gives
            // "gz", which falls through to documento.
            val ext = name.substringAfterLast('.', "jpg").lowercase()
            val isVideo = ext in listOf("mp4", "mov", "mkv", "avi")
            val isAudio = ext in listOf("ogg", "mp3", "m4a", "wav", "aac", "opus")
            val isImage = ext in listOf("jpg", "jpeg", "png", "gif", "webp")
            // The checks go audio, video, image; the three lists share no extension, so the order
            // does not change the result.
            val resolvedType = when {
                isAudio -> "audio"
                isVideo -> "video"
                isImage -> "media"
                else -> "documento"
            }

            // Audio and video get a local temp copy for playback; a failure here is ignored
            if (isAudio || isVideo) {
                try {
                    val prefijo = if (isAudio) "audio" else "video"
                    // For id "m1" and ext "mp3" the temp name is audio_menu_m1.mp3.
                    val tempName = "${prefijo}_menu_${idLocalMsg}.$ext"
                    gestorArchivos.guardarArchivo(tempName, fileBytes)
                    rutasTempAudio[idLocalMsg] = gestorArchivos.obtenerRutaAbsoluta(tempName)
                } catch (_: Exception) {}
            }
            // The shared state updates run on the main dispatcher, while the file read and temp
            // save above stay on whichever dispatcher called this.
            withContext(Dispatchers.Main) {
                ActualizarMensajeArchivoPendiente(archivosPendientes, idLocalMsg, fileBytes, ext, nodoTemp, indexMsg, msjOriginal, resolvedType, nodosMenu, indexNodo).invoke()
            }
        } catch (_: Exception) {
            // On any failure the message's file reference is cleared
            withContext(Dispatchers.Main) { ActualizarMensajeNodo(nodoTemp, indexMsg, msjOriginal, nodosMenu, indexNodo).invoke() }
        }
    }
}
