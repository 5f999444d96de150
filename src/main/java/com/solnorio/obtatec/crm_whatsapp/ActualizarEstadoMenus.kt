/*
 * Forwards intentandoEncender unchanged as the value for the key "menus" to
 * LousmFirebase.actualizarEstadoMotorCrm, together with the user's email.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

suspend fun actualizarEstadoMenus(emailUsuario: String, intentandoEncender: Boolean){
    LousmFirebase.actualizarEstadoMotorCrm(emailUsuario,"menus", intentandoEncender)

}
