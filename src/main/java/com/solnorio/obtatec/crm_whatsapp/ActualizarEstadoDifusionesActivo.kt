/*
 * Passes the user's email, the key "difusiones" and true to
 * LousmFirebase.actualizarEstadoMotorCrm.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

suspend fun actualizarEstadoDifusionesActivo(emailUsuario: String){
    LousmFirebase.actualizarEstadoMotorCrm(emailUsuario,"difusiones", true)
}
