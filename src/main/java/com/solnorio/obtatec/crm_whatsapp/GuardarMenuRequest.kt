/*
 * Serializable data pairing an email string with a MenuCrm value.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * The serialization plugin also needs a serializer for MenuCrm.
 */
@Serializable
data class GuardarMenuRequest(
    val email: String,
    val menu: MenuCrm
)
