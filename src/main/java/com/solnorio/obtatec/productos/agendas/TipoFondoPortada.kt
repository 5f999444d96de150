/*
 * Cover background styles, each pairing a display title with a short description of the look it
 * produces.
 */
package com.solnorio.obtatec.productos.agendas

enum class TipoFondoPortada(val titulo: String, val descripcion: String) {
    CIRCULOS_BURBUJAS("Orbes y Círculos", "Burbujas dinámicas suaves y orgánicas"),
    POLIGONOS_MODERNOS("Polígonos Modernos", "Facetas angulares, biseles dorados y malla geométrica"),
    ESCUDO_NACIONAL("Escudo Nacional", "Fondo sólido oscuro con escudo patrio en la esquina")
}
