package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * [compraLousmCoinProcesando] — Desactiva el estado de procesamiento.
 *
 * @return Unit
 */
internal fun compraLousmCoinProcesando(
    procesandoTransaccion: MutableState<Boolean>,
) {
    // Clears the in-progress flag; the state write recomposes whatever reads it.
    procesandoTransaccion.value = false
}
