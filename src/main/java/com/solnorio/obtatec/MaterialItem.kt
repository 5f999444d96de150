/*
 * Holds one material listing that kotlinx.serialization can encode and decode; linkDemo and
 * imagenUrl may be missing from input and then become empty strings.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class MaterialItem(
    val id: String,
    val title: String,
    val price: Double,
    val link: String,
    val linkDemo: String = "",
    val category: String,
    val type: List<String>,
    val content: String,
    val available: Boolean,
    val imagenUrl: String = ""
)
