/*
 * Clears the loading flag, then, for a non-blank suggestion only, plays a notification and shows
 * the text.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

import com.solnorio.obtatec.ReproductorSonidos

internal suspend fun mostrarSugerenciaIA(
    sugerencia: String?,
    cargandoSugerenciaIADelegate: MutableState<Boolean>,
    sugerenciaIADelegate: MutableState<String>
) {
    cargandoSugerenciaIADelegate.value = false
    if (!sugerencia.isNullOrBlank()) {
        // Sound failures are swallowed so the suggestion still appears.
        try {
            ReproductorSonidos.reproducirNotificacion()
        } catch (ex: Exception) {}

        sugerenciaIADelegate.value = sugerencia
    }
}
