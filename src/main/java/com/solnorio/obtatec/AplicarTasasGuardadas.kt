/*
 * Copies saved rate settings into the shared UI state and refreshes the Bs field when a saved
 * manual rate is in use. It does not touch Bs when the system rate is chosen.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun aplicarTasasGuardadas(
    tpDB: Double,
    tasaBcvBool: Boolean,
    mostrarCatBool: Boolean,
    mostrarIniBool: Boolean,
    tasaPersonalizadaDB: MutableState<Double>,
    inputTasaCustom: MutableState<String>,
    usarTasaBcvSistema: MutableState<Boolean>,
    mostrarTasaCatalogo: MutableState<Boolean>,
    mostrarTasaInicio: MutableState<Boolean>,
    textoUsd: MutableState<String>,
    textoBs: MutableState<String>
) {
    tasaPersonalizadaDB.value = tpDB
    // A zero or negative saved rate leaves the input empty instead of showing "0.0".
    inputTasaCustom.value =
        if (tpDB > 0) tpDB.toString() else ""
    usarTasaBcvSistema.value = tasaBcvBool
    mostrarTasaCatalogo.value = mostrarCatBool
    mostrarTasaInicio.value = mostrarIniBool

    // Si hay una tasa manual guardada,
    // recalcula Bs inmediato con USD visible.
    if (!tasaBcvBool && tpDB > 0) {
        // Empty or non-numeric USD text counts as 1.0; for example, USD "10" with tpDB 36.5 passes
        // 365.0 to the formatter.
        val usdActual = textoUsd.value.toDoubleOrNull() ?: 1.0
        textoBs.value = formatearDosDecimales(usdActual * tpDB)
    }
}
