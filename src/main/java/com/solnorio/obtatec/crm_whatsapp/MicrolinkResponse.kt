/*
 * Serializable reply: a status string plus optional data, defaulting to null.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class MicrolinkResponse(val status: String, val data: MicrolinkData? = null)
