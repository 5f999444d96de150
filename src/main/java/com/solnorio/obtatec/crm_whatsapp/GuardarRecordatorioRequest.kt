package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

// --- MODELOS PARA RECORDATORIOS ---
@Serializable
data class GuardarRecordatorioRequest(
    val email: String,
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
    val secuencia: List<MensajePlantilla> = emptyList(),
    val idRecordatorioVincular: String? = null,
    val orden: Int = 0
)
