/*
 * Forwards the email and the caller's Boolean under the key "ia" to
 * LousmFirebase.actualizarEstadoMotorCrm, so one function covers both true and false.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

suspend fun actualizarEstadoIa(emailUsuario: String, nuevoEstado: Boolean){
    LousmFirebase.actualizarEstadoMotorCrm(emailUsuario,"ia", nuevoEstado)
}
