/*
 * Builds a map from template id to stored preference in the caller's context, then replaces the
 * state on the main dispatcher in one write.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun areaEntradaTextoChatMapa(
    plantillasEnNube: List<PlantillaCrm>,
    ordenPreferenciasCache: MutableState<Map<String, Long>>
) {
    // If two templates share an id, the last one's value is kept.
    val nuevoMapa = plantillasEnNube.associate { it.id to leerPreferenciaFlujo(it.id) }
    withContext(Dispatchers.Main) {
        ordenPreferenciasCache.value = nuevoMapa
    }
}
