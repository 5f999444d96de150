/*
 * Clears the flag that marks a reminder save as in progress.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun desactivarGuardado(guardandoRecordatorio: MutableState<Boolean>) {
    guardandoRecordatorio.value = false
}
