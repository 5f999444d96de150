package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.CoroutineScope

// Quita la plantilla eliminada de la lista y actualiza la caché
internal class PlantillasEliminarLambda(
    private val plantillasEnNube: List<PlantillaCrm>,
    private val onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    private val idElemento: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Drops every entry with this id, duplicates included; the captured list itself is left
        // untouched.
        val nuevaLista = plantillasEnNube.filter { it.id != idElemento }
        onUpdatePlantillas(nuevaLista)
        CacheCRM.plantillas = nuevaLista
    }
}
