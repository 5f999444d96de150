/*
 * Narrows the global tag list to the tags linked to the active chat and publishes that subset to a
 * Compose state for the header.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarEtiquetasFiltradas(
    repositorio: CrmRepositorio,
    chatActivo: String,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    etiquetasVisualesHeader: MutableState<List<EtiquetaSync>>
) {
    val idsEnChat = repositorio.obtenerEtiquetasDeChatSync(chatActivo).map { it.idEtiqueta }
    // Order follows the global list, and chat tag ids missing from it are dropped.
    val etiquetasFiltradas = listaEtiquetasGlobal.filter { idsEnChat.contains(it.id) }

    // Only the state write switches to the main thread; the lookup and filtering run on the
    // caller's dispatcher.
    withContext(Dispatchers.Main) {
       etiquetasVisualesHeader.value = etiquetasFiltradas
    }

}
