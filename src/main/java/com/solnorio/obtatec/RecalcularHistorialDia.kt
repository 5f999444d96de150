/*
 * Each metric's cleaned history is written remotely inside the map, before the main thread
 * publishes the new list and clears the focused day.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Quita del historial de cada métrica los registros del día enfocado y lo sincroniza en Firebase.
suspend fun recalcularHistorialDia(
    barraDiaEnfocado: MutableState<BarraDinamica?>,
    listaMetricasBrutas: MutableState<List<MetricaMaterial>>,
    email: String,
) {
    try {
        val inicio = barraDiaEnfocado.value!!.inicioTimestamp
        val fin = barraDiaEnfocado.value!!.finTimestamp

        // The range check is inclusive: with inicio 100 and fin 199, entries 100 and 199 are
        // removed and 200 stays.
        val mapeoFiltrado = listaMetricasBrutas.value.map { metrica ->
            val historialLimpio = metrica.historial.filter { it !in inicio..fin }
            // A failed write stops the loop; earlier writes remain saved and local state is
            // untouched.
            LousmFirebase.actualizarHistorialMetrica(email, metrica.id, historialLimpio)
            metrica.copy(historial = historialLimpio)
        }

        withContext(Dispatchers.Main) {
            listaMetricasBrutas.value = mapeoFiltrado
            barraDiaEnfocado.value = null
        }
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        println("Error: ${e.message}")
    }
}
