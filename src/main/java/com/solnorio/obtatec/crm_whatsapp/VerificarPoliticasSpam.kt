/*
 * Shows the spam-policy warning when the per-email stored acceptance preference reads 0L, and does
 * nothing for a blank email.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun verificarPoliticasSpam(
    emailUsuario: String,
    mostrarAdvertenciaSpam: MutableState<Boolean>
) {
    if (emailUsuario.isBlank()) return
    val politicasAceptadas = leerPreferenciaFlujo("politicas_spam_aceptadas_$emailUsuario")
    if (politicasAceptadas == 0L) {
        mostrarAdvertenciaSpam.value = true
    }
}
