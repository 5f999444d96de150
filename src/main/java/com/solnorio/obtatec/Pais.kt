/*
 * Bundles a name, a prefix string and a Compose drawable resource.
 */
package com.solnorio.obtatec

import org.jetbrains.compose.resources.DrawableResource

/**
 * Equality and hashCode compare all three fields.
 */
data class Pais(
    val nombre: String,
    val prefijo: String,
    val bandera: DrawableResource
)
