/*
 * Clears the saving flag and leaves all other state untouched.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal fun terminarGuardando(guardando: MutableState<Boolean>) {
    guardando.value = false
}
