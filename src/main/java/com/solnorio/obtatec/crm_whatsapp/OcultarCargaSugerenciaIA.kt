/*
 * Clears the suggestion loading flag without touching any suggestion text.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal suspend fun ocultarCargaSugerenciaIA(
    cargandoSugerenciaIADelegate: MutableState<Boolean>
) {
    cargandoSugerenciaIADelegate.value = false
}
