package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

// DTO para etiquetas
@Serializable
data class EtiquetaSync(
    val id: String,
    val nombre: String,
    val colorHex: String // color en hex como String
)
