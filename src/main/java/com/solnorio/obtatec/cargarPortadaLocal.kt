/*
 * Downloads the package's cover only when its id is a non-blank string starting with "http", and
 * marks it as loading for the length of a download run on the IO dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarPortadaLocal(
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    cargandoPortadaLocal: MutableState<Boolean>,
    gestorArchivos: GestorArchivosLocales,
    rutaPreviewLocalModal: MutableState<String?>
) {
    if (paqueteEnEdicion.value?.localImageId?.isNotBlank() == true &&
        paqueteEnEdicion.value!!.localImageId.startsWith("http")
    ) {
        cargandoPortadaLocal.value = true
        withContext(Dispatchers.IO) {
            descargarPortadaLocal(gestorArchivos, paqueteEnEdicion, rutaPreviewLocalModal)
        }
        // descargarPortadaLocal catches its own fetch and save failures, so this flag is reset
        // even when nothing gets stored.
        cargandoPortadaLocal.value = false
    }
}
