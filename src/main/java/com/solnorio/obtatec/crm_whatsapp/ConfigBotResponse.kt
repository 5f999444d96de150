package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * A payload without activo decodes as an inactive bot.
 */
@Serializable
data class ConfigBotResponse(
    val activo: Boolean = false
)
