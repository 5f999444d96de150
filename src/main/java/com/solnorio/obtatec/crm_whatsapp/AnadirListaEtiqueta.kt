/*
 * Appends a tag to the global list and cache unless its id exists, then clears the name.
 */
package com.solnorio.obtatec.crm_whatsapp

fun anadirListaEtiqueta(
    listaEtiquetasGlobal: List<EtiquetaSync>,
    newId: String,
    nuevaListaNombre: String,
    nuevaListaColor: String,
    onSetListaEtiquetasGlobal: (List<EtiquetaSync>) -> Unit,
    onNombreChange: (String) -> Unit
) {
    // On a duplicate id nothing changes except the name reset.
    if (listaEtiquetasGlobal.none { it.id == newId }) {
        val actualizadas = listaEtiquetasGlobal + EtiquetaSync(newId, nuevaListaNombre.trim(), nuevaListaColor)
        onSetListaEtiquetasGlobal(actualizadas)
        CacheCRM.etiquetas = actualizadas
    }
    onNombreChange("")
}
