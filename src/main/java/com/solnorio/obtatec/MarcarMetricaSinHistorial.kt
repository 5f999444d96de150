/*
 * Replaces the list with a mapped copy in which metrics with the given id get an empty history and
 * all others are kept as they are.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun marcarMetricaSinHistorial(
    listaMetricasBrutas: MutableState<List<MetricaMaterial>>,
    metricaId: String,
) {
    val destino = listaMetricasBrutas.value.map {
        if (it.id == metricaId) it.copy(historial = emptyList()) else it
    }
    listaMetricasBrutas.value = destino
}
