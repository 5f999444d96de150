/*
 * Clears the saving flag, then sets the saved flag, through the given callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

fun marcarCredencialGuardada(
    onSetGuardandoCredencial: (Boolean) -> Unit,
    onSetCredencialGuardada: (Boolean) -> Unit
) {
    onSetGuardandoCredencial(false)
    onSetCredencialGuardada(true)
}
