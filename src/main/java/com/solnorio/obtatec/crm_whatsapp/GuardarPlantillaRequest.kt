/*
 * Serializable record pairing an email and id with display settings, tag lists, optional linkage
 * and a MensajePlantilla sequence.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * When decoding, omitted fields take these defaults; email, id, nombre and secuencia must always
 * be present.
 */
@Serializable
data class GuardarPlantillaRequest(
    val email: String,
    val id: String,
    val nombre: String,
    val visibleEnAccesoRapido: Boolean = true,
    val colorHex: String = "#F8A72B",
    val etiquetasAAsignar: List<String> = emptyList(),
    val etiquetasAEliminar: List<String> = emptyList(),
    val secuencia: List<MensajePlantilla>,
    val idRecordatorioVincular: String? = null,
    val orden: Int = 0
)
