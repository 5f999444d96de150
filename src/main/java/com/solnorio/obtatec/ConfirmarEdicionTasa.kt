/*
 * Saves an edited manual rate, leaves edit mode, refreshes Bs, then plays the edit sound.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun confirmarEdicionTasa(
    nuevoValor: Double,
    tasaPersonalizadaDB: MutableState<Double>,
    editandoTasaCustom: MutableState<Boolean>,
    textoUsd: MutableState<String>,
    textoBs: MutableState<String>
) {
    tasaPersonalizadaDB.value = nuevoValor
    editandoTasaCustom.value = false

    // Recalcula Bs usando USD actual y la tasa manual nueva.
    val usdActual = textoUsd.value.toDoubleOrNull() ?: 1.0
    textoBs.value = formatearDosDecimales(usdActual * nuevoValor)

    ReproductorSonidos.reproducirEdicion()
}
