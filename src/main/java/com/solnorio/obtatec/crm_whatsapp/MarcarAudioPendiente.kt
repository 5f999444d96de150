package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.solnorio.obtatec.GestorArchivosLocales

internal suspend fun marcarAudioPendiente(rutasTempAudio: SnapshotStateMap<String, String>, idMsj: String, gestorArchivos: GestorArchivosLocales, tmp: String, nodosMenu: SnapshotStateList<NodoMenu>) {
    rutasTempAudio[idMsj] = gestorArchivos.obtenerRutaAbsoluta(tmp)
    // A node matches by one of its messages or by its own id. With no match, only the path is
    // recorded.
    val idxNodo = nodosMenu.indexOfFirst { it.mensajes.any { m -> m.idLocal == idMsj } || it.idLocal == idMsj }
    if (idxNodo >= 0) {
        val nTemp = nodosMenu[idxNodo]
        val mutMsgs = nTemp.obtenerMensajesEfectivos().toMutableList()
        // Falls back to the first message when no message has this id
        val idxM = mutMsgs.indexOfFirst { it.idLocal == idMsj }.let { if (it == -1) 0 else it }
        // The placeholder urlMedia marks the audio as pending. The real local path is kept in
        // rutasTempAudio under the same id.
        mutMsgs[idxM] = mutMsgs[idxM].copy(urlMedia = "local_pending_ogg", tipoMedia = "audio")
        // Replaces the element instead of mutating it, so the SnapshotStateList registers the
        // change.
        nodosMenu[idxNodo] = nTemp.sincronizarConUltimoMensaje(mutMsgs)
    }
}
