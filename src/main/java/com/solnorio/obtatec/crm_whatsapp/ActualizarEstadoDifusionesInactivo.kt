/*
 * Passes the user's email, the key "difusiones" and false to
 * LousmFirebase.actualizarEstadoMotorCrm, suspending until that call returns.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

suspend fun actualizarEstadoDifusionesInactivo(emailUsuario: String){
    LousmFirebase.actualizarEstadoMotorCrm(emailUsuario,"difusiones", false)
}
