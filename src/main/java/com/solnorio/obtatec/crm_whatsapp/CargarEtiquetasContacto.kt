/*
 * Loads the tag ids linked to one chat number and passes them as a set to a callback.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarEtiquetasContacto(
    repositorio: CrmRepositorio, numeroTarget: String,
    onSetEtiquetasDelContactoPerfil: (Set<String>) -> Unit
) {
    val etiquetasActualizadas = repositorio.obtenerEtiquetasDeChatSync(numeroTarget).map { it.idEtiqueta }.toSet()
    
    // Only the callback runs on the main dispatcher; the repository query runs on the caller's
    // context.
    withContext(Dispatchers.Main) { 
        onSetEtiquetasDelContactoPerfil(etiquetasActualizadas) 
    }
}
