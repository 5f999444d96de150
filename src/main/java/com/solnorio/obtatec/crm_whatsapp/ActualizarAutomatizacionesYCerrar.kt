/*
 * Applies the new list through the callback and writes it to CacheCRM; only after both does it
 * call onCerrar.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun actualizarAutomatizacionesYCerrar(
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    nuevaLista: List<AutomatizacionCrm>,
    onCerrar: () -> Unit
) {
    onUpdateAutomatizaciones(nuevaLista)
// Sincronizamos caché local
    CacheCRM.automatizaciones = nuevaLista
    onCerrar()
}
