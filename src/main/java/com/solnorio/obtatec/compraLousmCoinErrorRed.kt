package com.solnorio.obtatec

/**
 * [compraLousmCoinErrorRed] — Muestra mensaje de error de red.
 *
 * @return Unit
 */
internal fun compraLousmCoinErrorRed(onMostrarToast: (String, String) -> Unit) {
    // Leaves the confirmation modal open, unlike the other outcomes.
    onMostrarToast("Error de red al verificar tu saldo.", "rojo")
}
