package com.solnorio.obtatec

/**
 * numeroWa defaults to null and pictureUrl to ""; equality and hashCode compare all fields.
 */
data class PaginaFacebook(
    val id: String,
    val nombre: String,
    val accessToken: String,
    val numeroWa: String? = null,
    val pictureUrl: String = ""
)
