/*
 * Sets the CRM engine state "menus" to true for the given user email.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

suspend fun actualizarEstadoMotorCrmMenus(emailUsuario: String) {
    LousmFirebase.actualizarEstadoMotorCrm(emailUsuario, "menus", true)
}
