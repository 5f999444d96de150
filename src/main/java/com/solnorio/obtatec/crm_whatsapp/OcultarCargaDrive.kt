/*
 * Switches the Drive loading flag off and leaves the item list unchanged.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun ocultarCargaDrive(cargandoDrive: MutableState<Boolean>) { cargandoDrive.value = false }
