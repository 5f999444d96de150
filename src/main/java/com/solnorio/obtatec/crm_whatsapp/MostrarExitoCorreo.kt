/*
 * Sets the email success flag, then clears the sending flag.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun mostrarExitoCorreo(exitoCorreo: MutableState<Boolean>, enviandoCorreo: MutableState<Boolean>) {
        exitoCorreo.value = true
        enviandoCorreo.value = false
    }
