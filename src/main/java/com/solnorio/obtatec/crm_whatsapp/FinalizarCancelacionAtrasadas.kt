/*
 * Sets the shared cancelandoAtrasadas state back to false and does nothing else.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun finalizarCancelacionAtrasadas(cancelandoAtrasadas: MutableState<Boolean>) {
    cancelandoAtrasadas.value = false
}
