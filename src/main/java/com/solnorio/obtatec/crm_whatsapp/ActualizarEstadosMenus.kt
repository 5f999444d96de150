package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Reemplaza los estados de menús de los contactos con el mapa local.
 */
internal suspend fun actualizarEstadosMenus(
    estadosMenusContactos: SnapshotStateMap<String, Map<String, Any>>,
    mapLocal: Map<String, Map<String, Any>>
) {
    // Clearing first drops contacts absent from mapLocal; an empty mapLocal empties the map.
    estadosMenusContactos.clear()
    estadosMenusContactos.putAll(mapLocal)
}
