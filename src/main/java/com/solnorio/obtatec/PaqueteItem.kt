/*
 * A kotlinx-serializable item in which id, title, content, linksVinculados and localImageId are
 * required, while the other fields have defaults and may be left out of decoded input.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class PaqueteItem(
    val id: String,
    val title: String,

    val content: String,

    val contentCompartir: String = "",
    val category: String = "packs",
    val tipo: List<String> = emptyList(),
    val precio: Double = 0.0,

    val linksVinculados: Map<String, String>,
    val localImageId: String,

    val usarImagenEnvio: Boolean = false,
    val usarImagenCompartir: Boolean = true
)
