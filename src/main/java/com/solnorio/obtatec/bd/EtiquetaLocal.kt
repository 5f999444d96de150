/*
 * Describes one tag with its display name and hex color, scoped to a user email.
 */
package com.solnorio.obtatec.bd

data class EtiquetaLocal(
    val idEtiqueta: String,
    val emailUsuario: String,
    val nombre: String,
    val colorHex: String
)
