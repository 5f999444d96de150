package com.solnorio.obtatec

/**
 * [compraLousmCoinSaldoInsuficiente] — Muestra mensaje de saldo insuficiente.
 *
 * @return Unit
 */
internal fun compraLousmCoinSaldoInsuficiente(
    onMostrarToast: (String, String) -> Unit,
    saldoRealNube: Double,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
) {
    // Shows the cloud balance in the message, then closes the confirmation modal.
    onMostrarToast("Fondos insuficientes. Saldo real: $saldoRealNube", "rojo")
    onSetMostrarModalConfirmacion(false)
}
