package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.bd.CrmRepositorio
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

suspend fun escucharContactos(  emailUsuario: String,
                                repositorio: CrmRepositorio,
                                vistoPorMiChats: SnapshotStateMap<String, String>,
                                triggerEtiquetas: MutableState<Int>) {
    // Any exception, including cancellation, stops listening here without being rethrown.
    try {
        val snapshots = Firebase.firestore
            .collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_contactos")
            .snapshots

        // Suspends for as long as the listener runs, handling every snapshot in turn.
        snapshots.collect(
            CrmContactosCollector(repositorio, vistoPorMiChats, triggerEtiquetas)
        )

    } catch (e: Exception) {
        // Los errores de lectura se ignoran
    }
}
