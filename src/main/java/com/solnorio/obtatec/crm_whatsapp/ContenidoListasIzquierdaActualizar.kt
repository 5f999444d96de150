/*
 * Sends the user's email, the key "recordatorios" and the new boolean to
 * LousmFirebase.actualizarEstadoMotorCrm, suspending until it returns.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

internal class ContenidoListasIzquierdaActualizar(
    private val emailUsuario: String,
    private val nuevoEstado: Boolean
) {
    suspend fun actualizar() {
        LousmFirebase.actualizarEstadoMotorCrm(emailUsuario, "recordatorios", nuevoEstado)
    }
}
