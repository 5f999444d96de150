/*
 * Holds one product card's texts, hex theme colors and whether the user may open it.
 */
package com.solnorio.obtatec.productos

data class ItemMotorProducto(
    val id: String,
    val titulo: String,
    val subtitulo: String,
    val descripcion: String,
    val colorBaseHex: String,
    val colorOscuroHex: String,
    val habilitado: Boolean = true
)
