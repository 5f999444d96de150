/*
 * Category record holding an id and a name.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * The serializer generated by kotlinx.serialization requires both strings when decoding.
 */
@Serializable
data class CategoriaMaterial(
    val id: String,
    val nombre: String
)
