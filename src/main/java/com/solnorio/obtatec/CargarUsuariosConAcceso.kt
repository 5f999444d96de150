/*
 * Stores all users, publishes the emails of those whose accesos hold the current material id, then
 * ends loading.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun cargarUsuariosConAcceso(
    usuarios: List<UsuarioPerfilAdmin>,
    listaTodosLosUsuarios: MutableState<List<UsuarioPerfilAdmin>>,
    materialActual: MutableState<MaterialItem>,
    usuariosConAcceso: MutableState<List<String>>,
    cargandoUsuarios: MutableState<Boolean>
) {
    setListaTodosLosUsuarios(listaTodosLosUsuarios, usuarios)
    // Example: for id m1, accesos [m1, m2] matches, while an empty list never does.
    val filtrados = usuarios.filter { leerMaterialActual(materialActual).id in it.accesos }
    val correos = filtrados.map { it.correo }
    setUsuariosConAcceso(usuariosConAcceso, correos)
    setCargandoUsuarios(cargandoUsuarios, false)
}
