/*
 * Empties a metric's history remotely, then clears it in local state on the main thread.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun limpiarHistorialRemoto(
    email: String,
    metricaId: String,
    listaMetricasBrutas: MutableState<List<MetricaMaterial>>,
) {
    try {
        LousmFirebase.actualizarHistorialMetrica(email, metricaId, emptyList())

        withContext(Dispatchers.Main) {
            marcarMetricaSinHistorial(listaMetricasBrutas, metricaId)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops; other errors are only printed,
        // and local state is left as it was.
        if (e is kotlinx.coroutines.CancellationException) throw e
        println("Error: ${e.message}")
    }
}
