/*
 * Carries one outgoing message, with optional link data and reply fields that default to null when
 * omitted.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Decoding with kotlinx serialization lets input leave out any field that has a default value.
 */
@Serializable
data class MensajeEnvioCrm(
    val email: String,
    val numero: String,
    val mensaje: String,
    val linkData: LinkData? = null,
    val replyToId: String? = null,
    val replyToTexto: String? = null,
    val replyToEsMio: Boolean? = null,
)
