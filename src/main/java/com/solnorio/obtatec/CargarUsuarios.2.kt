/*
 * Fetches admin user profiles and, on the main dispatcher, passes them on to fill the user and
 * access states.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarUsuarios(
    listaTodosLosUsuarios: MutableState<List<UsuarioPerfilAdmin>>,
    materialActual: MutableState<MaterialItem>,
    usuariosConAcceso: MutableState<List<String>>,
    cargandoUsuarios: MutableState<Boolean>
) {
    try {
        val usuarios = LousmFirebase.obtenerUsuariosAdmin()
        withContext(Dispatchers.Main) {
            cargarUsuariosConAcceso(usuarios, listaTodosLosUsuarios, materialActual, usuariosConAcceso, cargandoUsuarios)
        }
    } catch (e: Exception) {
        // On any exception, only the loading flag is cleared, and both lists keep their previous
        // values.
        withContext(Dispatchers.Main) {
            setCargandoUsuarios(cargandoUsuarios, false)
        }
    }
}
