/*
 * Invokes the given tag trigger callback once, on the caller's coroutine context.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun dispararEtiquetas(onTriggerEtiquetas: () -> Unit) {
    val currentAction = onTriggerEtiquetas
    currentAction()
}
