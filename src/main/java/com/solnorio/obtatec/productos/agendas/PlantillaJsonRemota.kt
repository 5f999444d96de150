/*
 * Holds a template's id, name, two optional background image strings, cover, style and
 * decorations, read from JSON through kotlinx.serialization.
 */
package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that lacks any key still decodes.
 */
@Serializable
data class PlantillaJsonRemota(
    val id: String = "",
    val nombre: String = "",
    val imagenFondoBase64: String? = null,
    val imagenFondo2Base64: String? = null,
    val portada: ConfigPortadaPersonalizada = ConfigPortadaPersonalizada(),
    val estilo: EstiloJsonRemoto = EstiloJsonRemoto(),
    val decoraciones: List<DecoracionJsonRemota> = emptyList()
)
