/*
 * Failure step for a campaign deletion: shows the exception message, clears the pending campaign
 * and ends loading.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal class EliminarCampanaError(
    private val e: Exception,
    private val mensajeError: MutableState<String?>,
    private val campanaABorrar: MutableState<CampanaMeta?>,
    private val estaCargando: MutableState<Boolean>
) {
    fun run() {
        // An exception without a message prints as "null".
        mensajeError.value = "Error al eliminar: ${e.message}"
        campanaABorrar.value = null
        estaCargando.value = false
    }
}
