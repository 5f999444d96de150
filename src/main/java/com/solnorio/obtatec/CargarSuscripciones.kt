/*
 * Fetches the admin subscriptions map on the IO dispatcher and replaces the Compose state with it;
 * an exception leaves the old map untouched and becomes a feedback message.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ==========================================
// SUSCRIPCIONES: CARGAR
// ==========================================

suspend fun cargarSuscripciones(
    estaCargandoSubs: MutableState<Boolean>,
    mapaSuscripciones: MutableState<Map<String, SuscripcionLousm>>,
    mensajeFeedback: MutableState<String>
) {
    estaCargandoSubs.value = true
    try {
        val datos = withContext(Dispatchers.IO) {
            LousmFirebase.obtenerSuscripcionesAdmin()
        }
        mapaSuscripciones.value = datos
    } catch (e: Exception) {
        mensajeFeedback.value = "Error cargando suscripciones: ${e.message}"
    } finally {
        // Runs after either outcome, so the loading flag is always reset.
        estaCargandoSubs.value = false
    }
}
