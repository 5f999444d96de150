/*
 * Immutable campaign record; only miniaturaUrl may be null, and costoPorConversacion is passed in
 * rather than derived from gasto and conversaciones.
 */
package com.solnorio.obtatec

data class CampanaMeta(
    val id: String,
    val nombre: String,
    val fechaCreacion: String,
    val miniaturaUrl: String?,
    val gasto: Double,
    val conversaciones: Int,
    val costoPorConversacion: Double,
    val estado: String
)
