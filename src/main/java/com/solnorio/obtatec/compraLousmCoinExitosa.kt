package com.solnorio.obtatec

/**
 * [compraLousmCoinExitosa] — Ejecuta acciones post-compra exitosa.
 *
 * @return Unit
 */
internal fun compraLousmCoinExitosa(
    onCompraExitosa: () -> Unit,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
) {
    // Runs the caller's success action first, then hides the confirmation modal.
    onCompraExitosa()
    onSetMostrarModalConfirmacion(false)
}
