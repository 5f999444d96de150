package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * DTO para enviar un producto del catálogo por WhatsApp.
 *
 * modoTarjetaNativa: true por defecto.
 * captionPersonalizado: opcional, null por defecto.
 */
@Serializable
data class PayloadEnviarProductoWA(
    val email: String,
    val numero: String,
    val producto: ProductoCatalogoWA,
    val modoTarjetaNativa: Boolean = true,
    val captionPersonalizado: String? = null
)
