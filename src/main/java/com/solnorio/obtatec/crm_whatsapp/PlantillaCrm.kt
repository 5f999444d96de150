/*
 * Describes one serializable CRM template with tags to add and remove, a message sequence, an
 * optional reminder id and a sort value.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that leaves any key out.
 */
@Serializable
data class PlantillaCrm(
    val id: String = "",
    val nombre: String = "",
    val visibleEnAccesoRapido: Boolean = true,
    val colorHex: String = "#F8A72B", // Naranja
    val etiquetasAAsignar: List<String> = emptyList(),
    val etiquetasAEliminar: List<String> = emptyList(),
    val secuencia: List<MensajePlantilla> = emptyList(),
    val idRecordatorioVincular: String? = null,
    val orden: Int = 0
)
