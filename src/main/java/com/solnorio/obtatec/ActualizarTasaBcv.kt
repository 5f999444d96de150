/*
 * Stores a newly extracted official rate and refreshes the Bs field.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun actualizarTasaBcv(
    valorExtraido: Double,
    tasaActivaCalculadora: Double,
    tasaBcv: MutableState<Double>,
    textoUsd: MutableState<String>,
    textoBs: MutableState<String>
) {
    tasaBcv.value = valorExtraido
    val usdActual = textoUsd.value.toDoubleOrNull() ?: 1.0
    // Bs uses tasaActivaCalculadora, not valorExtraido; unparsable USD text counts as 1.0, so Bs
    // shows that rate.
    textoBs.value = formatearDosDecimales(usdActual * tasaActivaCalculadora)
}
