/*
 * Loads the admin users, keeps the emails of those whose accesos include the copied material's id,
 * and publishes them to Compose state on the main thread. On any exception it publishes an empty
 * list instead, and either way the modal opens and loading stops.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarUsuariosACopiarAcceso(
    matCopiado: MaterialItem,
    usuariosACopiarAccesoState: MutableState<List<String>>,
    mostrarModalAltaState: MutableState<Boolean>,
    estaCargandoState: MutableState<Boolean>
) {
    try {
        val users = LousmFirebase.obtenerUsuariosAdmin()
        // For example, if two users' accesos contain matCopiado.id, the list holds their two
        // correos in the order obtenerUsuariosAdmin returned them.
        val emailsConAcceso = users.filter { it.accesos.contains(matCopiado.id) }.map { it.correo }
        withContext(Dispatchers.Main) {
            usuariosACopiarAccesoState.value = emailsConAcceso
            mostrarModalAltaState.value = true
            estaCargandoState.value = false
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            usuariosACopiarAccesoState.value = emptyList()
            mostrarModalAltaState.value = true
            estaCargandoState.value = false
        }
    }
}
