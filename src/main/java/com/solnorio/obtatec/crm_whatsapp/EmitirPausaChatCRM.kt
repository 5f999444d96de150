package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.CrmSocket
import kotlinx.coroutines.delay

suspend fun emitirPausaChatCRM(
    socketInstance: CrmSocket?,
    chatActivo: String,
    emailUsuario: String
) {
    // Emitir la pausa del chat activo tras un margen
    delay(2500)
    // Nothing is sent when there is no socket, though the delay still runs.
    socketInstance?.emitirPresencia(chatActivo, "paused", emailUsuario)
}
