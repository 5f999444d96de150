/*
 * Serializable wrapper for one optional image URL, null when the field is absent.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class MicrolinkImage(
    val url: String? = null
)
