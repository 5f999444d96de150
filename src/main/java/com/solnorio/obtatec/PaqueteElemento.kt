/*
 * A sealed pair of cases, plain text or a chip with an id, title and link, so a when over it
 * covers every variant.
 */
package com.solnorio.obtatec

// ==========================================
// ESTRUCTURAS DE TEXTO AVANZADO
// ==========================================
sealed class PaqueteElemento {
    data class Texto(val valor: String) : PaqueteElemento()
    data class MaterialChip(val id: String, val title: String, val link: String) : PaqueteElemento()
}
