/*
 * Holds a contact's optional name and optional remote and local photo paths, keyed by number and
 * user email.
 */
package com.solnorio.obtatec.bd

data class ContactoLocal(
    val numeroContacto: String,
    val emailUsuario: String,
    val nombre: String?,
    val fotoUrl: String?,
    val rutaFotoLocal: String?
)
