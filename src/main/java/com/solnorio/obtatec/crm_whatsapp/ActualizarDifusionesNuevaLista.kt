/*
 * Hands the new list to the callback first, then stores that same list in CacheCRM.difusiones.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun actualizarDifusionesNuevaLista(
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    nuevaLista: List<DifusionGuardada>
) {
    onUpdateDifusiones(nuevaLista)
    CacheCRM.difusiones = nuevaLista
}
