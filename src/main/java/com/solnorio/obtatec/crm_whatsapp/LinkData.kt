/*
 * Serializable record of a URL with a title and description; imageUrl decodes as null when absent.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class LinkData(
    val url: String,
    val title: String,
    val description: String,
    val imageUrl: String? = null
)
