/*
 * A Compose effect copies the local AI-active flag into shared state, rerunning each time the flag
 * changes.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
private fun IaManejandoChatEfecto(iaActivaLocal: Boolean, iaManejandoChat: MutableState<Boolean>) {
    LaunchedEffect(iaActivaLocal) {
        iaManejandoChat.value = iaActivaLocal
    }
}
