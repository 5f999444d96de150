/*
 * Writes recorded audio bytes to a local preview file, then switches to the main thread to update
 * the shared Compose state through actualizarBloqueAudioPendiente. Any exception from saving or
 * updating is swallowed, so the caller gets no error.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarAudioPreview(
    idLocal: String,
    gestorArchivos: GestorArchivosLocales,
    bytes: ByteArray,
    rutasTempAudio: SnapshotStateMap<String, String>,
    edicionRecordatorioBloques: SnapshotStateList<MensajePlantilla>,
    index: Int
) {
    // Guardar local para preview rápido
    try {
        // One name per idLocal, so re-recording the same block overwrites its earlier preview
        // file.
        val tmp =
            "audio_preview_rec_$idLocal.ogg"
        gestorArchivos.guardarArchivo(tmp, bytes)

        withContext(Dispatchers.Main) {
            actualizarBloqueAudioPendiente(
                rutasTempAudio,
                idLocal,
                gestorArchivos,
                tmp,
                edicionRecordatorioBloques,
                index
            )
        }
    } catch (ignored: Exception) {
    }
}
