/*
 * Saves a package into the observable list and mirrors that list to CacheMateriales. When an edit
 * is in progress, the item is replaced in place; otherwise the package is prepended. Afterwards
 * the modal, edit and loading state are reset.
 */
package com.solnorio.obtatec

suspend fun guardarPaquete(
    paqueteModificado: PaqueteItem,
    paqueteEnEdicion: androidx.compose.runtime.MutableState<PaqueteItem?>,
    misPaquetes: androidx.compose.runtime.MutableState<List<PaqueteItem>>,
    idLocal: String,
    mostrarModalAltaPaquete: androidx.compose.runtime.MutableState<Boolean>,
    estaCargando: androidx.compose.runtime.MutableState<Boolean>
) {
    if (paqueteEnEdicion.value != null) {
        // Matches on idLocal rather than on paqueteModificado.id, so if no item has that id the
        // list stays unchanged.
        val nuevaLista = misPaquetes.value.map { p -> if (p.id == idLocal) paqueteModificado else p }
        misPaquetes.value = nuevaLista
        CacheMateriales.misPaquetes = nuevaLista
    } else {
        val listaConNuevo = listOf(paqueteModificado) + misPaquetes.value
        misPaquetes.value = listaConNuevo
        CacheMateriales.misPaquetes = listaConNuevo
    }

    mostrarModalAltaPaquete.value = false
    // Cleared only after the branch above has read it to choose between replace and prepend.
    paqueteEnEdicion.value = null
    estaCargando.value = false
}
