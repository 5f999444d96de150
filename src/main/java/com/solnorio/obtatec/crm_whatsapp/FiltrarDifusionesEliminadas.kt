package com.solnorio.obtatec.crm_whatsapp

/**
 * If no item matches idElemento, an equal list still reaches the callback and the cache.
 */
suspend fun filtrarDifusionesEliminadas(
    difusionesEnNube: List<DifusionGuardada>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    idElemento: String
) {
    // Se crea una nueva lista quitando el elemento borrado
    val nuevaLista = difusionesEnNube.filter { it.id != idElemento }
    
    // Actualizamos la interfaz de inmediato
    onUpdateDifusiones(nuevaLista)
    
    // Actualizamos también la caché
    CacheCRM.difusiones = nuevaLista
}
