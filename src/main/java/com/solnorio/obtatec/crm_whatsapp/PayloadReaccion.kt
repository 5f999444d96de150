package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * @param email      Email del usuario.
 * @param numero     Número del chat.
 * @param idMensaje  Id del mensaje al que se reacciona.
 * @param emoji      Emoji a enviar.
 * @param isFromMe   Si el mensaje al que se reacciona es propio.
 */
@Serializable
data class PayloadReaccion(
    val email: String,
    val numero: String,
    val idMensaje: String,
    val emoji: String,
    val isFromMe: Boolean
)
