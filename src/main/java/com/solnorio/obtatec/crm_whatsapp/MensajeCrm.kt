package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Only hora and tipo lack defaults, so deserialization fails when either is missing. Any other
 * absent field takes its default, and the replyTo fields stay null.
 */
@Serializable
data class MensajeCrm(

    val id: String = "",
    val texto: String? = null,
    val hora: String,
    val tipo: String,
    val remitente: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val rutaLocal: String? = null,
    val estado: Int = 1,
    val idOriginal: String? = null,
    val reaccionMia: String? = null,
    val reaccionContacto: String? = null,

    // === RESPUESTAS ===
    val replyToId: String? = null,         // ID del mensaje citado
    val replyToTexto: String? = null,      // Texto del mensaje citado
    val replyToRemitente: String? = null,  // Nombre (remitente) del autor citado
    val replyToMediaType: String? = null,  // Tipo de media del mensaje citado (opcional)
    val replyToMediaUrl: String? = null    // URL del adjunto citado (opcional)
)
