/*
 * Invokes the callback once on the calling coroutine; its body has no suspension point.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun triggerEtiquetas4(onTriggerEtiquetas: () -> Unit) {
    onTriggerEtiquetas()
}
