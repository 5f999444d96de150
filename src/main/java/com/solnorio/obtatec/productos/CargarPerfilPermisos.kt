/*
 * Fetches a user's profile by email and, when one is found, applies its permissions on the main
 * dispatcher so the Compose state is written from the UI thread.
 */
package com.solnorio.obtatec.productos

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.LousmFirebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lee el perfil del usuario y, si existe, aplica sus permisos en el hilo principal.
 */
internal suspend fun cargarPerfilPermisos(
    email: String,
    esAdmin: MutableState<Boolean>,
    isProductos: MutableState<Boolean>,
    isProductosExpired: MutableState<String>,
    accesoProductos: MutableState<Map<String, Boolean>>,
    cargandoPermisos: MutableState<Boolean>
) {
    // If this returns null, nothing is applied and cargandoPermisos keeps its current value.
    val perfilDirecto = LousmFirebase.obtenerPerfil(email)
    if (perfilDirecto != null) {
        withContext(Dispatchers.Main) {
            aplicarPermisosPerfil(
                perfilDirecto,
                esAdmin,
                isProductos,
                isProductosExpired,
                accesoProductos,
                cargandoPermisos
            )
        }
        return
    }
}
