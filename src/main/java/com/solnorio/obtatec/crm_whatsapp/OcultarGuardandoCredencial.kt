/*
 * Clears the saving-credential flag by passing false to the given setter.
 */
package com.solnorio.obtatec.crm_whatsapp

fun ocultarGuardandoCredencial(onSetGuardandoCredencial: (Boolean) -> Unit) {
    onSetGuardandoCredencial(false)
}
