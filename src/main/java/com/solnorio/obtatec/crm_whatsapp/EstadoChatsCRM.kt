/*
 * Read-only bundle of chat filter and search results, plus a filters-computing flag.
 */
package com.solnorio.obtatec.crm_whatsapp

class EstadoChatsCRM(
    val todosLosFiltros: List<FiltroVisual>,
    val chatsFiltrados: List<Map.Entry<String, List<MensajeCrm>>>,
    val mensajesEncontrados: List<Pair<String, MensajeCrm>>,
    val calculandoFiltros: Boolean
)
