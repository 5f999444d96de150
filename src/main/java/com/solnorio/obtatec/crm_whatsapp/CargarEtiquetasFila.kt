/*
 * Fetches a chat's labels for the given number, stores them in the shared cache under that number,
 * and publishes them to Compose state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.EtiquetaLocal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarEtiquetasFila(
    repositorio: CrmRepositorio,
    numero: String,
    etiquetasDelChat: MutableState<List<EtiquetaLocal>>,
) {
    val loaded =
        repositorio.obtenerEtiquetasDeChatSync(numero)
    cacheEtiquetasFilaContactos[numero] = loaded
    // Only the state write switches to Main; the fetch and the cache write stay on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        etiquetasDelChat.value = loaded
    }
}
