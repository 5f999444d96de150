package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// 10) RESPUESTAS SIMPLES (Plantillas remotas)
// ─────────────────────────────────────────────────────────────────────────────
@Serializable
data class ItemPlantillaSimple(
    val id: String = "",
    val order: Int = 0
)
