package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Payload serializable que describe QUÉ se exporta de CRM: el email de
 * origen y los IDs de los ítems seleccionados de cada tipo.
 */
@Serializable
data class PayloadExportacionCrm(
    val emailOrigen: String,
    val plantillasIds: List<String>         = emptyList(),
    val automatizacionesIds: List<String>   = emptyList(),
    val recordatoriosIds: List<String>      = emptyList(),
    val difusionesIds: List<String>         = emptyList(),
    val etiquetasIds: List<String>          = emptyList(),
    val menusIds: List<String>              = emptyList()
)
