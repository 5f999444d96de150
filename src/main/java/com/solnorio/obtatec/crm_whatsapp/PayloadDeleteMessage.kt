/*
 * Serializable value of an account email, a number, a message id and a from-me flag.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class PayloadDeleteMessage(
    val email: String,
    val numero: String,
    val idMensaje: String,
    val isFromMe: Boolean
)
