/*
 * Saves a full subscriptions map through LousmFirebase on the IO dispatcher, and swaps it into
 * Compose state only when the save returns true.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ==========================================
// SUSCRIPCIONES: GUARDAR TODAS
// ==========================================

suspend fun guardarTodasLasSuscripciones(
    nuevoMapa: Map<String, SuscripcionLousm>,
    mapaSuscripciones: MutableState<Map<String, SuscripcionLousm>>,
    mensajeFeedback: MutableState<String>,
    guardando: MutableState<Boolean>
) {
    try {
        val exito = withContext(Dispatchers.IO) {
            LousmFirebase.guardarSuscripcionesAdmin(nuevoMapa)
        }
        if (exito) {
            mapaSuscripciones.value = nuevoMapa
            mensajeFeedback.value = "Suscripciones actualizadas"
            // A failing sound is swallowed so it cannot turn a successful save into an error
            // message.
            try { ReproductorSonidos.reproducirEdicion() } catch (_: Exception) {}
        } else {
            mensajeFeedback.value = "Error al guardar"
        }
    } catch (e: Exception) {
        mensajeFeedback.value = "Error: ${e.message}"
    } finally {
        // The flag is only cleared here; setting it to true is left to the caller.
        guardando.value = false
    }
}
