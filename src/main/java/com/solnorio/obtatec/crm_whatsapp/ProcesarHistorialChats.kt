/*
 * Rebuilds the per-contact chat history from the local message list. A cached MensajeCrm is reused
 * when its message is unchanged and is replaced otherwise. cacheMensajesGlobal is read and written
 * during the build and is keyed by message id. The build runs on Dispatchers.Default, and only the
 * final assignment to historialChats happens on Main.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solnorio.obtatec.bd.MensajeLocal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun procesarHistorialChats(
    mensajesLocales: State<List<MensajeLocal>>,
    cacheMensajesGlobal: MutableMap<String, MensajeCrm>,
    historialChats: MutableState<Map<String, List<MensajeCrm>>>
) {
    // The whole map is finished before it is published, so readers of historialChats see either
    // the old history or the complete new one.
    val nuevoHistorial = withContext(Dispatchers.Default) {
        // Messages are grouped by numeroContacto in list order. Deleted ones are filtered after
        // grouping, so a contact whose messages are all deleted still keeps an empty list.
        mensajesLocales.value.groupBy { it.numeroContacto }.mapValues { grupo ->
            grupo.value.filterNot { local ->
                local.mediaType == "deleted_local"
            }.map { local ->
                val msjPrevio = cacheMensajesGlobal[local.idMensaje]
                // A cached entry is reused only if estado, both reactions, rutaLocal and texto all
                // match. Changes to hora, mediaUrl or the reply fields alone keep the old object.
                if (msjPrevio != null && msjPrevio.estado == local.estado.toInt() &&
                    msjPrevio.reaccionMia == local.reaccionMia &&
                    msjPrevio.reaccionContacto == local.reaccionContacto &&
                    msjPrevio.rutaLocal == local.rutaLocal &&
                    msjPrevio.texto == local.texto
                ) {
                    msjPrevio
                } else {
                    // tipo is "out" for esMio messages and "in" otherwise, and idOriginal repeats
                    // idMensaje.
                    val nuevoMsg = MensajeCrm(
                        id = local.idMensaje,
                        texto = local.texto,
                        hora = local.hora,
                        tipo = if (local.esMio) "out" else "in",
                        remitente = local.remitente,
                        mediaUrl = local.mediaUrl,
                        mediaType = local.mediaType,
                        rutaLocal = local.rutaLocal,
                        estado = local.estado.toInt(),
                        idOriginal = local.idMensaje,
                        reaccionMia = local.reaccionMia,
                        reaccionContacto = local.reaccionContacto,
                        replyToId = local.replyToId,
                        replyToTexto = local.replyToTexto,
                        replyToRemitente = local.replyToRemitente,
                        replyToMediaType = local.replyToMediaType,
                        replyToMediaUrl = local.replyToMediaUrl
                    )
                    // Overwrites any stale entry. Entries for messages that left the list are
                    // never removed here.
                    cacheMensajesGlobal[local.idMensaje] = nuevoMsg
                    nuevoMsg
                }
            }
        }
    }
    // The state is assigned on the main thread.
    withContext(Dispatchers.Main) {
        historialChats.value = nuevoHistorial
    }
}
