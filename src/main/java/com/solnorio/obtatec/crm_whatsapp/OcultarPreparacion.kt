/*
 * Clears the preparation flag by setting the given state to false.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun ocultarPreparacion(preparandoInterfaz: MutableState<Boolean>) {
    preparandoInterfaz.value = false
}
