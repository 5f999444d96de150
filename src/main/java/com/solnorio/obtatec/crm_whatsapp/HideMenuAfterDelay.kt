package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// --- Desactivar disparandoMenu después de 1.5s ---
// disparandoMenu se pasa como State para poder actualizarlo
// desde aquí con disparandoMenu.value = ...
suspend fun hideMenuAfterDelay(disparandoMenu: MutableState<Boolean>) {
    // If the coroutine is cancelled during this 1500 ms wait, disparandoMenu stays true.
    delay(1500)
    disparandoMenu.value = false
}
