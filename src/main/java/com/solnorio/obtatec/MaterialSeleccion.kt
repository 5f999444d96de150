/*
 * Light selection of a material by id, title and category, with price defaulting to 0.0.
 */
package com.solnorio.obtatec

data class MaterialSeleccion(
    val id: String,
    val titulo: String,
    val categoria: String,
    val precio: Double = 0.0
)
