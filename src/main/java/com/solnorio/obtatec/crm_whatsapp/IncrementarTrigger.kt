/*
 * Adds one to the trigger state and returns the value it held before, because the increment is
 * postfix.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun incrementarTrigger(triggerEtiquetas: MutableState<Int>): Int {
    return triggerEtiquetas.value++
}
