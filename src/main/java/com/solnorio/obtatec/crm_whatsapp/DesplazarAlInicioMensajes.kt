/*
 * Animates the message list back to its first item, index 0.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState

suspend fun desplazarAlInicioMensajes(listStateMensajes: LazyListState) {
    listStateMensajes.animateScrollToItem(0)
}
