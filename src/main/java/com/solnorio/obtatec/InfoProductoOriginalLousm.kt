/*
 * Immutable record of four strings; data class equality compares all four fields.
 */
package com.solnorio.obtatec

data class InfoProductoOriginalLousm(
    val idPermiso: String,
    val idMotor: String,
    val titulo: String,
    val subtitulo: String
)
