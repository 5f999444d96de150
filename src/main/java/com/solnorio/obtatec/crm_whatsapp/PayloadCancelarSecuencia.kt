/*
 * Serializable payload of three required strings, so decoding fails if any one is missing.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class PayloadCancelarSecuencia(
    val email: String,
    val numero: String,
    val idPlantilla: String
)
