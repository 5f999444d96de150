/*
 * Listens to the crm_contactos subcollection under the user's profile document and passes every
 * snapshot to CrmContactosCollector until the calling coroutine is cancelled or the stream fails.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.bd.CrmRepositorio
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlin.coroutines.cancellation.CancellationException

suspend fun escucharContactos(  emailUsuario: String,
                                repositorio: CrmRepositorio,
                                vistoPorMiChats: SnapshotStateMap<String, String>,
                                triggerEtiquetas: MutableState<Int>) {
    // Any exception other than cancellation stops listening here and is logged without being rethrown.
    try {
        val snapshots = Firebase.firestore
            .collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_contactos")
            .snapshots

        // Suspends while the listener is active, and each emission is fully handled before the
        // next one is taken.
        snapshots.collect(
            CrmContactosCollector(repositorio, vistoPorMiChats, triggerEtiquetas)
        )

    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller's coroutine still ends it instead of being logged
        // as a read error.
        throw e
    } catch (e: Exception) {
        // Los errores de lectura se registran
        println("escucharContactos: error al escuchar contactos de $emailUsuario: $e")
    }
}
