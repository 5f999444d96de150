/*
 * Sets the saving flag to false for everything observing this state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

private suspend fun setGuardandoFalse(guardando: MutableState<Boolean>) {
    guardando.value = false
}
