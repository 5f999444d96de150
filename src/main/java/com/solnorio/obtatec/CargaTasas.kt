/*
 * Keeps a display exchange rate and a catalog-visibility flag current by listening to a global
 * config document and the current user's profile document in Firestore. Both listeners write into
 * shared local variables seeded from CacheMateriales. Each update runs recalcularTasa, which picks
 * the rate and pushes it to the Compose states and back into the cache on the main dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ─────────────────────────────────────────────────────────────────
//  CargaTasas.kt
// ─────────────────────────────────────────────────────────────────
fun CoroutineScope.cargarTasas(
    emailUsuarioActual: String,
    scope: CoroutineScope,
    tasaCambio: MutableState<Double>,
    mostrarTasaCatalogo: MutableState<Boolean>
) {
    try {
        // Referencias (userRef, configRef)
        val userRef = Firebase.firestore.collection("user_profiles").document(emailUsuarioActual)
        val configRef = Firebase.firestore.collection("datos_sistema").document("config")

        // Variables iniciales desde el cache (ultimaTasaOficial, usaBcv, etc.)
        var ultimaTasaOficial = CacheMateriales.tasaCambio
        // Until the first profile snapshot arrives, the official rate is used.
        var usaBcv = true
        var tasaCustom = 0.0
        var visibleCatalogo = CacheMateriales.mostrarTasaCatalogo

        // Elige la tasa final y la publica en los estados y en el cache
        fun recalcularTasa(){
            // Example: with usaBcv false and tasaPersonalizada 0, the result falls back to the
            // official rate, because only a positive custom rate wins.
            val tasaFinal = when {
                usaBcv -> ultimaTasaOficial
                tasaCustom > 0 -> tasaCustom
                else -> ultimaTasaOficial
            }
            // The collectors run on the receiver scope, while the state and cache writes are moved
            // to Main through the passed-in scope.
            scope.launch(Dispatchers.Main) {
                tasaCambio.value = tasaFinal
                mostrarTasaCatalogo.value = visibleCatalogo

                // Guardamos en el cache global
                CacheMateriales.tasaCambio = tasaFinal
                CacheMateriales.mostrarTasaCatalogo = visibleCatalogo
            }
        }

        // 1. Configuración Global
        launch {
            configRef.snapshots.collect { doc ->
                if (doc.exists) {
                    // A missing or unreadable "tasa" keeps the previous official rate instead of
                    // resetting it.
                    ultimaTasaOficial = try { doc.get<Double>("tasa") } catch (_: Exception) { ultimaTasaOficial }
                    recalcularTasa()
                }
            }
        }

        // 2. Configuración del Usuario
        launch {
            userRef.snapshots.collect { doc ->
                if (doc.exists) {
                    usaBcv = try { doc.get<Boolean>("tasaBCV") } catch (_: Exception) { true }
                    visibleCatalogo = try { doc.get<Boolean>("mostrarTasaCatalogo") } catch (_: Exception) { false }
                    // Reads the custom rate as a Double, then as a Long for whole-number values,
                    // and otherwise uses 0.0, which disables it.
                    tasaCustom = try { doc.get<Double>("tasaPersonalizada") } catch (_: Exception) { try { doc.get<Long>("tasaPersonalizada").toDouble() } catch (_: Exception) { 0.0 } }
                    recalcularTasa()
                }
            }
        }
    } catch (e: Exception) { }
}
