/*
 * Click callback that plays the click sound and marks its metric as the one pending deletion.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

class ConfirmarEliminarMetrica constructor(
    private val metrica: MetricaMaterial,
    private val metricaAEliminar: MutableState<MetricaMaterial?>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        metricaAEliminar.value = metrica
    }
}
