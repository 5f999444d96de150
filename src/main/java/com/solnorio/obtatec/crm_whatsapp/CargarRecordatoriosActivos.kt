/*
 * Listens to the user's pending Firestore reminders and hands each snapshot to
 * RecordatoriosActivosCollector, which rebuilds the shared contact map; collecting keeps this call
 * suspended while the listener runs.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

/**
 * Carga y escucha en tiempo real los recordatorios activos/pendientes del usuario desde Firestore.
 */
internal suspend fun cargarRecordatoriosActivos(
    emailUsuario: String,
    recordatoriosActivosContactos: SnapshotStateMap<String, Pair<Long, String>>
) {
    // A blank email cannot name a document, so loading is skipped and the map is left as it was.
    if (emailUsuario.isBlank()) return

    try {
        val activosRef = Firebase.firestore
            .collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_recordatorios_activos")

        // Any exception ends the listener silently, and the map keeps its last contents.
        activosRef.where {
            "estado" equalTo "pendiente"
        }.snapshots().collect(RecordatoriosActivosCollector(recordatoriosActivosContactos))
    } catch (_: Exception) {}
}
