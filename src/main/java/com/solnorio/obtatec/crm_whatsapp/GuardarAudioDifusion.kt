/*
 * Writes a broadcast block's OGG audio bytes to a local file named from the message's idLocal. It
 * then passes the file's absolute path to marcarAudioLocal on the main thread, together with the
 * block list, its index and the temporary audio path map.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun guardarAudioDifusion(
    msg: MensajePlantilla,
    gestorArchivos: GestorArchivosLocales,
    bytesOGG: ByteArray,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    difusionBloques: SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    // If writing the file or resolving its path fails, marcarAudioLocal is never called.
    try {
        val nombreArchivo = "audio_dif_${msg.idLocal}.ogg"
        gestorArchivos.guardarArchivo(nombreArchivo, bytesOGG)
        val rutaAbsoluta = gestorArchivos.obtenerRutaAbsoluta(nombreArchivo)
        // The snapshot-state list and map are handed over only on the main dispatcher, after the
        // file work has finished.
        withContext(Dispatchers.Main) {
            marcarAudioLocal(msg, rutaAbsoluta, difusionBloques, index, rutasTempAudioDifusion)
        }
    } catch (e: Exception) {
        // Errors while saving the audio are ignored
    }
}
