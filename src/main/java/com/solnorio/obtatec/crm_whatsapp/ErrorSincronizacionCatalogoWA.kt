/*
 * Marks catalog sync as failed by setting a fixed error message and clearing the loading flag.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal suspend fun errorSincronizacionCatalogoWA(
    errorCatalogoWA: MutableState<String>,
    cargandoCatalogoWA: MutableState<Boolean>
) {
    errorCatalogoWA.value = "No se pudo sincronizar el catálogo de WhatsApp."
    cargandoCatalogoWA.value = false
}
