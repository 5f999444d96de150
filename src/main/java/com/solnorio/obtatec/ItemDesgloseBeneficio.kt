package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Property names double as the serialized keys: order, texto, sublista.
 */
@Serializable
data class ItemDesgloseBeneficio(
    // Valores por defecto para proteger contra crash de parseo
    val order: Long = 0,
    val texto: String = "",
    val sublista: List<String> = emptyList()
)
