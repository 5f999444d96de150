/*
 * Invokes the caller-supplied clear callback once, adding no other logic.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun limpiarItemSeleccionado(
    onClearItem: () -> Unit
) {
    onClearItem()
}
