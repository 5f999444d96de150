/*
 * Removes the id idBorrar from listaEtiquetasGlobal, ordenFiltrosIds and
 * etiquetasDelContactoPerfil, then passes the results and three held lists to onUpdateUI in one
 * call.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlin.jvm.internal.Ref

class BorradoListaCrmExternaAction(
    private val onUpdateUI: (List<EtiquetaSync>, List<String>, Set<String>, List<AutomatizacionCrm>, List<PlantillaCrm>, List<DifusionGuardada>) -> Unit,
    private val listaEtiquetasGlobal: List<EtiquetaSync>,
    private val ordenFiltrosIds: List<String>,
    private val etiquetasDelContactoPerfil: Set<String>,
    private val nuevasAutos: Ref.ObjectRef<List<AutomatizacionCrm>>,
    private val nuevasTpls: Ref.ObjectRef<List<PlantillaCrm>>,
    private val nuevasDifs: Ref.ObjectRef<List<DifusionGuardada>>,
    private val idBorrar: String
) {
    operator fun invoke() {
        val etiquetasFiltradas = listaEtiquetasGlobal.filter { it.id != idBorrar }
        // Every matching entry is dropped, so duplicates go too: ["a","b","a"] without "a" gives
        // ["b"], and an absent id leaves the contents unchanged.
        val ordenFiltrado = ordenFiltrosIds.filter { it != idBorrar }
        val contactoFiltrado = etiquetasDelContactoPerfil.filter { it != idBorrar }.toSet()
        // The Ref contents are read here at invoke time, so lists assigned after construction are
        // what gets passed.
        onUpdateUI(etiquetasFiltradas, ordenFiltrado, contactoFiltrado, nuevasAutos.element, nuevasTpls.element, nuevasDifs.element)
    }
}
