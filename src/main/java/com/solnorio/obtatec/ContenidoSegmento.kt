/*
 * Plain value pair of a text segment and its isCurso flag, without serialization.
 */
package com.solnorio.obtatec

data class ContenidoSegmento(
    val texto: String,
    val isCurso: Boolean
)
