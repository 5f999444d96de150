/*
 * Data holder that pairs a text with an esCita flag; it has no logic.
 */
package com.solnorio.obtatec.crm_whatsapp

data class BloqueMensajeWhatsApp(
    val esCita: Boolean,
    val texto: String
)
