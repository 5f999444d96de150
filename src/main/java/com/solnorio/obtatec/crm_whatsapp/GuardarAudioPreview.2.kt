/*
 * Saves audio bytes to a file named by the block's idLocal, records its absolute path in
 * rutasTempAudio, and marks the block at index as pending local audio.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.GestorArchivosLocales
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarAudioPreview(
    b: MensajePlantilla, gestorArchivos: GestorArchivosLocales,
    bytes: ByteArray, rutasTempAudio: SnapshotStateMap<String, String>,
    edicionBloques: SnapshotStateList<MensajePlantilla>, index: Int
) {
    try {
        val tmp = "audio_preview_${b.idLocal}.ogg"
        gestorArchivos.guardarArchivo(tmp, bytes)
        val ruta = gestorArchivos.obtenerRutaAbsoluta(tmp)
        // Both state writes run on the main thread, and only after the file has been written.
        withContext(Dispatchers.Main) {
            rutasTempAudio[b.idLocal] = ruta
            edicionBloques[index] = b.copy(url = "local_pending_ogg", tipo = "audio")
        }
    } catch (e: Exception) {}
}
