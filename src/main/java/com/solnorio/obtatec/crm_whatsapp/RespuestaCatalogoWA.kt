/*
 * Serializable catalog reply; every field has a default, so absent fields decode to false, null or
 * empty.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class RespuestaCatalogoWA(
    val success: Boolean = false,
    val businessJid: String? = null,
    val productos: List<ProductoCatalogoWA> = emptyList(),
    val error: String? = null
)
