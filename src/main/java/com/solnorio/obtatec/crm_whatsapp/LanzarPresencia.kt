/*
 * Starts the presence request for the active chat on an IO coroutine.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun LanzarPresencia(
    scope: CoroutineScope,
    chatActivo: MutableState<String?>,
    emailUsuario: String
) {
    // The chat is read before launching, so a later change doesn't affect this request. A null
    // chat skips the launch.
    val chatSeguro = chatActivo.value ?: return
    scope.launch(Dispatchers.IO) {
        EnviarPresencia(emailUsuario = emailUsuario, chatSeguro = chatSeguro)
    }
}
