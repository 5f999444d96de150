/*
 * One agenda page: a title plus the visual elements placed on it.
 */
package com.solnorio.obtatec.productos.agendas

data class PaginaAgenda(
    val tituloPagina: String,
    val elementos: List<ElementoVisual>
)
