/*
 * Hides the saved-credential state by passing false to the given setter.
 */
package com.solnorio.obtatec.crm_whatsapp

fun ocultarCredencialGuardada(onSetCredencialGuardada: (Boolean) -> Unit) {
    onSetCredencialGuardada(false)
}
