/*
 * Clears the repository's local history, then hides the deletion alert and the settings through
 * the callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun vaciarHistorialYOcultarAjustes(
    repositorio: CrmRepositorio,
    onSetMostrarAlertaBorradoLocal: (Boolean) -> Unit,
    onSetMostrarAjustes: (Boolean) -> Unit
) {
    repositorio.vaciarHistorialLocal()
    // Both callbacks run on the main dispatcher, only after the clear has returned.
    withContext(Dispatchers.Main) {
        onSetMostrarAlertaBorradoLocal(false)
        onSetMostrarAjustes(false)
    }
}
