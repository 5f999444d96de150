/*
 * Serializable server trace event whose absent fields decode to defaults, nivel becoming "info".
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class EventoTrazaServidor(
    val id: String = "",
    val hora: String = "",
    val categoria: String = "",
    val mensaje: String = "",
    val nivel: String = "info"
)
