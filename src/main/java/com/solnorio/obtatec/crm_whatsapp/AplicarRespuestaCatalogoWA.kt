/*
 * Copies a catalog response into Compose state and the shared CacheCRM cache, and clears the
 * loading flag whether the response succeeded or failed.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal suspend fun aplicarRespuestaCatalogoWA(
    respuesta: RespuestaCatalogoWA,
    listaCatalogoWA: MutableState<List<ProductoCatalogoWA>>,
    errorCatalogoWA: MutableState<String>,
    cargandoCatalogoWA: MutableState<Boolean>
) {
    if (respuesta.success) {
        listaCatalogoWA.value = respuesta.productos
        CacheCRM.catalogoWA = respuesta.productos
    } else {
        // A null error falls back to fixed text, while success leaves any earlier error value
        // untouched.
        val errorNativo = respuesta.error ?: "No se encontraron productos en WhatsApp Business."
        errorCatalogoWA.value = errorNativo
    }

    cargandoCatalogoWA.value = false
}
