/*
 * Serializable record whose title, description, image and logo all default to null when absent
 * from input.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class MicrolinkData(
    val title: String? = null,
    val description: String? = null,
    val image: MicrolinkImage? = null,
    val logo: MicrolinkImage? = null
)
