/*
 * Loads the metric maps stored for the given email and replaces the list state with them, each
 * converted to MetricaMaterial.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun cargarMetricasWhatsApp(email: String, listaMetricasBrutas: MutableState<List<MetricaMaterial>>) {
    val notasCache = LousmFirebase.obtenerMetricasWhatsApp(email)
    listaMetricasBrutas.value = notasCache.map {
        // Missing or wrongly typed fields get defaults, and non-numeric history items are dropped.
        MetricaMaterial(
            id = it["id"] as? String ?: "",
            titulo = it["titulo"] as? String ?: "Desconocido",
            categoria = it["categoria"] as? String ?: "General",
            precio = (it["precio"] as? Number)?.toDouble() ?: 0.0,
            0,
            historial = (it["historial"] as? List<*>)?.mapNotNull { t -> (t as? Number)?.toLong() } ?: emptyList()
        )
    }
}
