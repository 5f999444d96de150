/*
 * Handles key events: on F5 release it clears the shared CacheMateriales sync flags and bumps a
 * counter so observers reload.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class RefrescoF5Materiales(
    private val pestanaNavegacion: MutableState<Int>,
    private val idCarpetaActual: MutableState<String>,
    private val isRefreshing: MutableState<Boolean>,
    private val triggerRefresco: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // F5: rompemos la caché y forzamos el repintado
        if (keyEvent.key == Key.F5 && keyEvent.type == KeyEventType.KeyUp) {
            // Only on tab index 2 is the current folder's Drive cache entry dropped.
            if (pestanaNavegacion.value == 2) {
                com.solnorio.obtatec.CacheMateriales.driveCache.remove(idCarpetaActual.value)
            }
            com.solnorio.obtatec.CacheMateriales.sincronizadoUnaVez = false
            com.solnorio.obtatec.CacheMateriales.paquetesSincronizados = false
            isRefreshing.value = false
            // Incrementing the counter, for example from 3 to 4, gives readers of triggerRefresco
            // a new value even when nothing else changed.
            triggerRefresco.value++
            return true
        }
        // Other keys, and F5 key-down, return false so the event keeps propagating.
        return false
    }
}
