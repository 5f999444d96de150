/*
 * Loads the emails of admin users whose accesos contain the copied material's id, then on the main
 * thread stores them, opens the alta modal and clears the loading flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarUsuariosAcceso(
    matCopiado: MaterialItem,
    usuariosACopiarAcceso: MutableState<List<String>>,
    mostrarModalAlta: MutableState<Boolean>,
    estaCargando: MutableState<Boolean>
) {
    try {
        val users = LousmFirebase.obtenerUsuariosAdmin()
        val emailsConAcceso = users.filter { usr -> usr.accesos.contains(matCopiado.id) }.map { it.correo }
        withContext(Dispatchers.Main) {
            setUsuariosACopiarAcceso(usuariosACopiarAcceso, emailsConAcceso)
            setMostrarModalAlta(mostrarModalAlta, true)
            setEstaCargando(estaCargando, false)
        }
    } catch (e: Exception) {
        // On any failure the modal still opens with an empty email list, so loading is cleared
        // either way.
        withContext(Dispatchers.Main) {
            setUsuariosACopiarAcceso(usuariosACopiarAcceso, emptyList())
            setMostrarModalAlta(mostrarModalAlta, true)
            setEstaCargando(estaCargando, false)
        }
    }
}
