package com.solnorio.obtatec.productos.agendas

// ================== PLANTILLAS ==================
data class PlantillaAgendaDef(
    val id: String,
    val nombre: String,
    val config: ConfigDisenoAgenda
)
