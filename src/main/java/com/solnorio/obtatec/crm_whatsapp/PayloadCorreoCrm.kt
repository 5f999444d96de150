/*
 * Serializable value carrying a sender, a recipient list, a subject and an HTML body.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class PayloadCorreoCrm(
    val emailOrigen: String,
    val destinatarios: List<String>,
    val asunto: String,
    val mensajeHtml: String
)
