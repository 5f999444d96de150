/*
 * Listens to one Firestore config document and stores its "tasa" field as the latest official rate
 * each time an existing snapshot arrives. It then calls recalcularTasa with the shared refs and
 * Compose states, and snapshots of a missing document change nothing.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

suspend fun observeTasaConfig(
    configRef: DocumentReference,
    ultimaTasaOficial: Ref.DoubleRef,
    usaBcv: Ref.BooleanRef,
    tasaCustom: Ref.DoubleRef,
    scope: CoroutineScope,
    visibleCatalogo: Ref.BooleanRef,
    tasaCambioState: MutableState<Double>,
    mostrarTasaCatalogoState: MutableState<Boolean>
) {
    configRef.snapshots.collect { doc ->
        if (doc.exists) {
            // Soporta tanto números enteros como decimales desde Firestore
            ultimaTasaOficial.element = try {
                doc.get<Double>(field = "tasa")
            } catch (e: Exception) {
                // If "tasa" reads as neither a Double nor a Long, the rate becomes 0.0 and is
                // still passed on.
                try { doc.get<Long>(field = "tasa").toDouble() } catch (e1: Exception) { 0.0 }
            }
            recalcularTasa(usaBcv, ultimaTasaOficial, tasaCustom, scope, visibleCatalogo,
                tasaCambioState, mostrarTasaCatalogoState)
        }
    }
}
