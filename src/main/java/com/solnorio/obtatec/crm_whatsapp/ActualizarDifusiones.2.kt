package com.solnorio.obtatec.crm_whatsapp

// Publica la nueva lista de difusiones y la guarda en la caché del CRM
suspend fun actualizarDifusiones(
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    nuevaLista: List<DifusionGuardada>,
) {
    // The screen receives the new list first, then the same list is cached.
    onUpdateDifusiones(nuevaLista)
    CacheCRM.difusiones = nuevaLista
}
