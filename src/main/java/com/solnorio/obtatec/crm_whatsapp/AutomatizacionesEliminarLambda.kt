/*
 * Filters the automation with idElemento out of the list, reports the new list through the
 * callback, then caches it.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.CoroutineScope

internal class AutomatizacionesEliminarLambda(
    private val automatizacionesEnNube: List<AutomatizacionCrm>,
    private val onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    private val idElemento: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If no id matches, every entry is kept.
        val nuevaLista = automatizacionesEnNube.filter { it.id != idElemento }
        onUpdateAutomatizaciones(nuevaLista)
        CacheCRM.automatizaciones = nuevaLista
    }
}
