/*
 * Serializable payload bundling a contact's email and number with an ordered template-message
 * sequence, template id, and tag changes.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding: the tag lists become empty and the reminder id
 * null.
 */
@Serializable
data class PayloadSecuenciaManual(
    val email: String,
    val numero: String,
    val secuencia: List<MensajePlantilla>,
    val idPlantilla: String,
    val etiquetasAAsignar: List<String> = emptyList(),
    val etiquetasAEliminar: List<String> = emptyList(),
    val idRecordatorioVincular: String? = null
)
