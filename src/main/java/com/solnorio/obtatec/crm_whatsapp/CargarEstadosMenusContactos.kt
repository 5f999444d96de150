/*
 * Subscribes to the user's crm_contactos Firestore subcollection and, for each snapshot, rebuilds
 * a map from contact document id to its saved menu state (idMenu, idNodoLocal, timestamp). It then
 * passes that map with the Compose state map to actualizarEstadosMenus on the main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarEstadosMenusContactos(
    emailUsuario: String,
    estadosMenusContactos: SnapshotStateMap<String, Map<String, Any>>
) {
    // The email is part of the document path, so a blank one returns without subscribing.
    if (emailUsuario.isBlank()) return
    try {
        val snapshotFlow = Firebase.firestore
            .collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_contactos")
            .snapshots()

        // collect suspends for as long as the subscription lives, and each snapshot builds a fresh
        // map from scratch.
        snapshotFlow.collect { snapshot ->
            val mapLocal = mutableMapOf<String, Map<String, Any>>()
            snapshot.documents.forEach { doc ->
                val jid = doc.id
                // If reading idMenu or idNodoLocal throws, that document gets no entry in this
                // snapshot's map.
                try {
                    val idMenuGuardado = doc.get<String>("estadoMenu.idMenu", ServerTimestampBehavior.NONE)
                    val idNodoGuardado = doc.get<String>("estadoMenu.idNodoLocal", ServerTimestampBehavior.NONE)
                    // If reading the timestamp throws, it becomes 0L rather than dropping the
                    // contact.
                    val timestampGuardado = try { doc.get<Long>("estadoMenu.timestamp", ServerTimestampBehavior.NONE) } catch (e: Exception) { 0L }
                    mapLocal[jid] = mapOf(
                        "idMenu"          to idMenuGuardado,
                        "idNodoLocal"    to idNodoGuardado,
                        "timestamp"        to timestampGuardado
                    )
                } catch (e: Exception) {
                }
            }
            // Updates to the SnapshotStateMap are made on the main thread.
            withContext(Dispatchers.Main) {
                actualizarEstadosMenus(estadosMenusContactos, mapLocal)
            }
        }
    } catch (e: Exception) {
        // Errors from the listener, and cancellation, end the subscription here and are only
        // printed.
        println("cargarEstadosMenusContactos: escucha terminada: ${e.message}")
    }
}
