/*
 * Writes the menu audio bytes to a local .ogg file named after the message id, then records its
 * path and marks the matching menu message as pending audio.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun guardarAudioMenu(idMsj: String, gestorArchivos: GestorArchivosLocales, bytes: ByteArray, rutasTempAudio: SnapshotStateMap<String, String>, nodosMenu: SnapshotStateList<NodoMenu>) {
    try {
        val tmp = "audio_menu_$idMsj.ogg"
        gestorArchivos.guardarArchivo(tmp, bytes)
        // The snapshot map and list are updated on the main dispatcher, only after the file write
        // has finished.
        withContext(Dispatchers.Main) {
            marcarAudioPendiente(rutasTempAudio, idMsj, gestorArchivos, tmp, nodosMenu)
        }
    } catch (_: Exception) {}
}
