/*
 * Links one contact number to one tag id for a given user email.
 */
package com.solnorio.obtatec.bd

data class ChatEtiqueta(
    val numeroContacto: String,
    val idEtiqueta: String,
    val emailUsuario: String
)
