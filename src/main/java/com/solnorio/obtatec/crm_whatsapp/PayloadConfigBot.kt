/*
 * Serializable payload; decoding requires activo and email, while a missing procesarPendientes or
 * apagadoDesde falls back to false or 0.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class PayloadConfigBot(
    val activo: Boolean,
    val email: String,
    val procesarPendientes: Boolean = false,
    val apagadoDesde: Long = 0L
)
