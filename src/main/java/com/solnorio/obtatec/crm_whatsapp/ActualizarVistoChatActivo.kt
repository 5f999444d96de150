/*
 * Marks the open chat as seen when it is scrolled to the bottom with unread messages. It stores
 * the latest message hora in the state map and in CacheCRM, then calls marcarVisto on the IO
 * dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.bd.MensajeLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun actualizarVistoChatActivo(

    chatActivo: String?,

    isAtBottom: Boolean,

    mensajesChatActivo: List<MensajeLocal>,

    cantidadNoLeidosActivo: Int,

    emailUsuario: String,

    vistoPorMiChats: SnapshotStateMap<String, String>,

    scope: CoroutineScope

) {

    // Keyed on the message count rather than the list, so only added or removed messages rerun it.
    androidx.compose.runtime.LaunchedEffect(chatActivo, isAtBottom, mensajesChatActivo.size, cantidadNoLeidosActivo) {

        if (chatActivo != null && isAtBottom && cantidadNoLeidosActivo > 0) {

            val ultimaHoraMensaje = mensajesChatActivo.maxOfOrNull { it.hora } ?: ""

            vistoPorMiChats[chatActivo] = ultimaHoraMensaje

            CacheCRM.vistosPorMi[chatActivo] = ultimaHoraMensaje

            scope.launch(kotlinx.coroutines.Dispatchers.IO) {

                marcarVisto(emailUsuario, chatActivo, ultimaHoraMensaje)

            }

        }

    }

}
