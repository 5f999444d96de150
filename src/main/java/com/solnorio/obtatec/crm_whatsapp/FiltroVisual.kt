package com.solnorio.obtatec.crm_whatsapp

// DTO para filtros visuales
data class FiltroVisual(
    val id: String,
    val nombre: String,
    val colorHex: String,
    val isDefault: Boolean
)
