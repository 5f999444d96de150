/*
 * Serializable data class describing one chat message event: the number, optional text and media,
 * a type, and optional fields about the message it replies to.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Only numero must be present when decoding; every other property falls back to its default, so
 * texto becomes an empty string and tipo becomes "in".
 */
@Serializable
data class NuevoMensajeEvent(
    val numero: String,
    val nombre: String? = null,
    val texto: String? = "",
    val hora: String = "",
    val remitente: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val tipo: String = "in",
    val idOriginal: String? = null,
    val replyToId: String? = null,
    val replyToTexto: String? = null,
    val replyToRemitente: String? = null,
    val replyToMediaType: String? = null,
    val replyToMediaUrl: String? = null
)
