package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide Compose state: composables reading these fields recompose on change, and cached
 * templates outlive any single screen.
 */
object CacheCarruselPlantillas {
    // 1. Metadata de Agendas
    var listaSimple by mutableStateOf<List<ItemPlantillaSimple>>(emptyList())

    // 2. Mapa de Plantillas ya descargadas
    val plantillasCargadas = mutableStateMapOf<String, PlantillaAgendaDef>()

    // 3. Control de IDs que estamos descargando ahora mismo
    val descargandoIds = mutableStateListOf<String>()
    
    // 4. Estado de carga general
    var cargandoLista by mutableStateOf(false)
}
