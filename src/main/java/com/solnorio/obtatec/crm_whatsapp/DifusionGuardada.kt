/*
 * Holds one saved broadcast as a serializable value: its template message sequence, target groups
 * and tags, tags to assign or remove, state and scheduling fields.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills in any field missing from the input instead of
 * failing.
 */
@Serializable
data class DifusionGuardada(
    val email: String? = null,
    val id: String = "",
    val nombre: String = "",
    val secuencia: List<MensajePlantilla> = emptyList(),
    val gruposDestino: List<String> = emptyList(),
    val etiquetasDestino: List<String> = emptyList(),
    val etiquetasAAsignar: List<String> = emptyList(),
    val etiquetasAEliminar: List<String> = emptyList(),
    val estado: String = "borrador",
    val fechaProgramadaIso: String? = null,
    val fechaCreacionIso: String = "",
    val tipoProgramacion: String = "unica",
    val orden: Int = 0
)
