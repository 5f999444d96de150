/*
 * Moves overdue broadcasts back to draft in Firestore, rebuilds the local list to match and
 * re-enables broadcasts in the user's config, then passes the result to UI callbacks on the main
 * thread; any exception instead runs the cancellation finisher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sincronizarDifusionesAtrasadas(
    difusionesEnNube: List<DifusionGuardada>,
    emailUsuario: String,
    difusionesAtrasadas: MutableState<List<DifusionGuardada>>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onToggleDifusiones: (Boolean) -> Unit,
    cancelandoAtrasadas: MutableState<Boolean>,
    mostrarModalEncenderDifusiones: MutableState<Boolean>
) {
    try {
        val firestore = Firebase.firestore
        val batch = firestore.batch()

        // 1. Marcar como borrador en Firebase
        difusionesAtrasadas.value.forEach { dif ->
            val docRef = firestore.collection("user_profiles").document(emailUsuario)
                .collection("crm_difusiones").document(dif.id)
            // merge = true changes only estado, keeping each document's other fields.
            batch.set(
                docRef,
                mapOf("estado" to "borrador"), merge = true
            )
        }
        // With no overdue entries this commits nothing, yet the rest still runs.
        batch.commit()

        // 2. Construir la nueva lista
        val idsAtrasados = difusionesAtrasadas.value.map { it.id }.toSet()

        // Example: cloud [a, b, c] with overdue [b] gives [a, b as borrador, c]; overdue ids
        // missing from the cloud list are not added.
        val nuevaLista = difusionesEnNube.map {
            if (it.id in idsAtrasados)
                it.copy(estado = "borrador")
            else
                it
        }

        firestore.collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_config")
            .document("difusiones")
            .set(
                mapOf(
                    "activo" to true
                ),
                merge = true
            )

        // 3. Volver a Main solo para actualizar UI
        withContext(Dispatchers.Main) {
            finalizarActualizacionDifusiones(onUpdateDifusiones, nuevaLista, onToggleDifusiones, cancelandoAtrasadas, mostrarModalEncenderDifusiones)
        }
    } catch (e: Exception) {
        // Errors from either Firestore write land here, so the list callbacks are not called.
        withContext(Dispatchers.Main) {
            finalizarCancelacionAtrasadas(cancelandoAtrasadas)
        }
    }
}
