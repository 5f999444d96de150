/*
 * Collects the tag ids linked to every selected chat into one union, then publishes it on the main
 * thread while clearing pending tag edits.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarEtiquetasContactos(
    contactosSeleccionados: Set<String>,
    repositorio: CrmRepositorio,
    tagsEnUsoPorContactos: MutableState<Set<String>>,
    tagsParaAgregar: MutableState<Set<String>>,
    tagsParaQuitar: MutableState<Set<String>>
) {
    // A set keeps tags shared by several contacts only once; for example, {a,b} and {b,c} give
    // {a,b,c}.
    val union = mutableSetOf<String>()
    contactosSeleccionados.forEach { jid ->
        val tagsChat = repositorio.obtenerEtiquetasDeChatSync(jid).map { it.idEtiqueta }
        union.addAll(tagsChat)
    }

    withContext(Dispatchers.Main) {
        actualizarEstadoEtiquetas(tagsEnUsoPorContactos, union, tagsParaAgregar, tagsParaQuitar)
    }
}
