/*
 * Swaps an edited package into the state list by id, syncs the cache and clears the preview path.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun actualizarPaqueteEnMisPaquetes(
    pktMod: PaqueteItem,
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    misPaquetes: MutableState<List<PaqueteItem>>,
    rutaPreviewLocalModal: MutableState<String?>,
    ) {
    paqueteEnEdicion.value = pktMod
    // An id with no match leaves the list unchanged, and every item sharing that id is replaced.
    val nuevaLista = misPaquetes.value.map { if (it.id == pktMod.id) pktMod else it }
    misPaquetes.value = nuevaLista
    CacheMateriales.misPaquetes = misPaquetes.value
    rutaPreviewLocalModal.value = null
}
