package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Datos para enviar un media (imagen o video) por WhatsApp desde el CRM.
 *
 * @param email    Email del usuario.
 * @param numero   Número de destino.
 * @param urlImagen URL de la imagen.
 * @param urlVideo  URL del video.
 * @param caption  Texto que acompaña el media.
 */
@Serializable
data class PayloadMediaCrm(
    val email: String,
    val numero: String,
    val urlImagen: String,
    val urlVideo: String,
    val caption: String
)
