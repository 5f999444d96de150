/*
 * Replaces the raw metric list with the filtered mapping and clears the focused-day bar by writing
 * null to it.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun aplicarMapeoFiltrado(
    mapeoFiltrado: List<MetricaMaterial>,
    listaMetricasBrutas: MutableState<List<MetricaMaterial>>,
    barraDiaEnfocado: MutableState<BarraDinamica?>
) {
    escribirListaMetricas(listaMetricasBrutas, mapeoFiltrado)
    escribirBarraDiaEnfocado(barraDiaEnfocado, null)
}
