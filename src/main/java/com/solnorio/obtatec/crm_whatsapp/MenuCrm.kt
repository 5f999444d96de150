package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Menú completo con sus nodos.
 */
@Serializable
data class MenuCrm(
    val id: String = "",
    val nombre: String = "",
    val activo: Boolean = true,
    val orden: Int = 0,
    val nodos: List<NodoMenu> = emptyList()
)
