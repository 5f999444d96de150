/*
 * Removes the reminder with idElemento from the given list, passes the filtered list to the
 * callback, then writes it to CacheCRM.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.CoroutineScope

internal class RecordatoriosEliminarLambda(
    private val recordatoriosEnNube: List<RecordatorioCrm>,
    private val onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    private val idElemento: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Every reminder with that id is dropped.
        val nuevaLista = recordatoriosEnNube.filter { it.id != idElemento }
        onUpdateRecordatorios(nuevaLista)
        CacheCRM.recordatorios = nuevaLista
    }
}
