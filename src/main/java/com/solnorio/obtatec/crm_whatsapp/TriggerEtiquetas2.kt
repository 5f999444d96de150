/*
 * Runs the caller's callback once, synchronously; nothing here suspends despite the suspend
 * modifier.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun triggerEtiquetas2(onTriggerEtiquetas: () -> Unit) {
    onTriggerEtiquetas()
}
