/*
 * Refreshes the admin user list, then the subscription map, from LousmFirebase, writing each
 * result on the caller's coroutine context.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun cargarUsuarios(
    usuarios: MutableState<List<UsuarioPerfilAdmin>>,
    mapaSuscripciones: MutableState<Map<String, SuscripcionLousm>>
) {
    usuarios.value = LousmFirebase.obtenerUsuariosAdmin()
    mapaSuscripciones.value = LousmFirebase.obtenerSuscripcionesAdmin()
}
