/*
 * Hands the server list to the callback, then caches that same list in CacheCRM.difusiones.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun actualizarDifusionesServidor(
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    listaServer: List<DifusionGuardada>
) {
    onUpdateDifusiones(listaServer)
    CacheCRM.difusiones = listaServer
}
