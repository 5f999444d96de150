package com.solnorio.obtatec

/**
 * numeroWa defaults to null; equality and hashCode compare all four fields.
 */
data class PaginaFacebook(
    val id: String,
    val nombre: String,
    val accessToken: String,
    val numeroWa: String? = null
)
