package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

/**
 * Serializable with defaults, so fields missing from stored data decode to these values.
 */
@Serializable
data class ConfigPortadaPersonalizada(
    val opacidadCintillo: Float = 1f,
    val opacidadPildoraAnio: Float = 1f,
    val opacidadTarjetaCentral: Float = 0.95f,
    val opacidadPildoraNivel: Float = 0.9f,
    val offsetYTarjeta: Float = 0f,              // Ajuste de altura de la tarjeta
    val colorTextoPortadaHex: String = "#000000" // Color de letra de la portada
)
