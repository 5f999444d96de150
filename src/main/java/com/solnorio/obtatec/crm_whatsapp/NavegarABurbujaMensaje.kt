/*
 * Clears keyboard focus, scrolls the message list to a bubble, and then highlights that bubble.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusManager

suspend fun navegarABurbujaMensaje(
    focusManager: FocusManager,
    listStateMensajes: LazyListState,
    globalIndex: Int,
    onSetMensajeResaltadoId: (String?) -> Unit,
    targetId: String
) {
    focusManager.clearFocus()
    // The -400 offset moves the target about 400 pixels down from the top edge instead of leaving
    // it pinned there.
    listStateMensajes.animateScrollToItem(globalIndex, -400)
    // Runs only after the scroll animation ends, because the call above suspends until then.
    onSetMensajeResaltadoId(targetId)
}
