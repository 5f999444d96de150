/*
 * Hands the server list to the callback first, then stores it in CacheCRM.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun actualizarAutomatizaciones(
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    listaServer: List<AutomatizacionCrm>
) {
    onUpdateAutomatizaciones(listaServer)
    CacheCRM.automatizaciones = listaServer
}
