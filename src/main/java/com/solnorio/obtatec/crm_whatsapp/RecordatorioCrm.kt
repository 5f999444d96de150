/*
 * Holds one serializable CRM reminder: a delay split into months, days, hours and minutes, a
 * color, tag lists to assign, remove or gate replies on, a notification flag, a message sequence,
 * an optional linked reminder id and a sort position.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that leaves out any key.
 */
@Serializable
data class RecordatorioCrm(
    val id: String = "",
    val nombre: String = "",
    
    val meses: Int = 0,
    val dias: Int = 0,
    val horas: Int = 0,
    val minutos: Int = 0,
    
    val colorHex: String = "#8E24AA",
    
    val etiquetasAAsignar: List<String> = emptyList(),
    val etiquetasAEliminar: List<String> = emptyList(),
    
    val responderSiEtiquetas: List<String> = emptyList(),
    val noResponderSiEtiquetas: List<String> = emptyList(),
    
    val activarNotificacion: Boolean = false,
    
    // The sequence of messages
    val secuencia: List<MensajePlantilla> = emptyList(),
    
    // Id of a linked reminder, if any
    val idRecordatorioVincular: String? = null,
    
    // Sort position
    val orden: Int = 0
)
