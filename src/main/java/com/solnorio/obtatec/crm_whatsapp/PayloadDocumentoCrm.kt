package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * All four fields lack defaults, so decoding fails if any is missing.
 */
@Serializable
data class PayloadDocumentoCrm(
    val email: String,
    val numero: String,
    val urlDocumento: String, // URL del documento
    val fileName: String // Nombre del archivo
)
