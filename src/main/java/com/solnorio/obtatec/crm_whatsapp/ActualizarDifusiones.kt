package com.solnorio.obtatec.crm_whatsapp

// Notifica la nueva lista y la guarda en la caché
suspend fun actualizarDifusiones(
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    nuevaLista: List<DifusionGuardada>
) {
    // Listeners get the list before the cache is updated.
    onUpdateDifusiones(nuevaLista)
    CacheCRM.difusiones = nuevaLista
}
