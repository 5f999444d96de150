package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

/**
 * Recolector de flujo de Firestore para identificar qué contactos tienen recordatorios pendientes.
 * Mapea el JID del contacto con un par: (timestampEjecucion, idRecordatorio)
 */
internal class RecordatoriosActivosCollector(
    private val recordatoriosActivosContactos: SnapshotStateMap<String, Pair<Long, String>>
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(snapshot: QuerySnapshot) {
        // Built locally so the shared map changes only after all documents are read; a repeated
        // numeroCliente keeps the last document's pair.
        val mapLocal = mutableMapOf<String, Pair<Long, String>>()
        snapshot.documents.forEach { doc ->
            val numeroCliente = runCatching { doc.get<String>("numeroCliente") }.getOrNull()
            val idRecordatorio = runCatching { doc.get<String>("idRecordatorio") }.getOrDefault("")

            // El timestamp puede estar guardado como Double o como Long
            val timestampEjecucion = runCatching {
                doc.get<Double>("timestampEjecucion").toLong()
            }.recoverCatching {
                doc.get<Long>("timestampEjecucion")
            }.getOrDefault(0L)

            // Entries without numeroCliente, or with a missing, unreadable or non-positive
            // timestamp, are dropped.
            if (numeroCliente != null && timestampEjecucion > 0) {
                mapLocal[numeroCliente] = Pair(timestampEjecucion, idRecordatorio)
            }
        }

        // Clearing first removes contacts absent from this snapshot; an empty snapshot empties the
        // map.
        recordatoriosActivosContactos.clear()
        recordatoriosActivosContactos.putAll(mapLocal)
    }
}
