/*
 * Marks the sequence save as finished by clearing its shared flag.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun finalizarGuardado(
    guardandoSecuencia: MutableState<Boolean>
) {
    guardandoSecuencia.value = false
}
