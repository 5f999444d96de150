/*
 * Scrolls the contact list to the top, then plays the notification sound when the message belongs
 * to another chat or the view is not at the bottom.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solnorio.obtatec.ReproductorSonidos

/**
 * Desplaza la lista de contactos al inicio y reproduce el sonido de notificación.
 */
class NewMessageSoundTask(
    private val listStateContactos: androidx.compose.foundation.lazy.LazyListState,
    private val evento: NuevoMensajeEvent,
    private val chatActivo: MutableState<String?>,
    private val isAtBottom: State<Boolean>
) {
    suspend fun execute() {
        try {
            // Any scroll exception is swallowed so the sound check still runs.
            listStateContactos.animateScrollToItem(0)
        } catch (e: Exception) {}

        if (evento.numero != chatActivo.value || !isAtBottom.value) {
            ReproductorSonidos.reproducirNotificacion()
        }
    }
}
