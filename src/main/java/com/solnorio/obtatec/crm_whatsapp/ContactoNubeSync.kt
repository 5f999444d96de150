/*
 * Describes one contact's synced cloud record for kotlinx.serialization; every property has a
 * default, so input lacking any key still decodes.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Absent keys leave jid empty and etiquetas an empty list, never null; the other properties decode
 * as null.
 */
@Serializable
data class ContactoNubeSync(
    val jid: String = "",
    val ultimaLectura: String? = null,
    val vistoPorMi: String? = null,
    val name: String? = null,
    val fotoUrl: String? = null,
    val profilePictureUrl: String? = null,
    val fotoPerfil: String? = null,
    val nombrePersonalizado: String? = null,
    val nombreOriginal: String? = null,
    val etiquetas: List<String> = emptyList()
)
