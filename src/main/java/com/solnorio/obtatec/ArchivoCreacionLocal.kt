/*
 * Describes a local file by its name, absolute path, size and timestamp.
 */
package com.solnorio.obtatec

data class ArchivoCreacionLocal(
    val nombre: String,
    val rutaAbsoluta: String,
    val tamanoKb: Long,
    val fechaTimestamp: Long
)
