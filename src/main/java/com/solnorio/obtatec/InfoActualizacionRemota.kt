/*
 * Serializable record of a remote update; every field has a default, so JSON missing any key still
 * decodes.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class InfoActualizacionRemota(
    val version: String = "",
    val codigo: Int = 0,
    val urlDescarga: String = "",
    val notas: String = "",
    val obligatoria: Boolean = false
)
