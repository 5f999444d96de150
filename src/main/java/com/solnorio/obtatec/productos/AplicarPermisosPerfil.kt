/*
 * Copies the permission fields of a loaded profile into Compose state holders, then marks
 * permission loading as finished.
 */
package com.solnorio.obtatec.productos

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.PerfilLousm

internal fun aplicarPermisosPerfil(
    perfilDirecto: PerfilLousm,
    esAdmin: MutableState<Boolean>,
    isProductos: MutableState<Boolean>,
    isProductosExpired: MutableState<String>,
    accesoProductos: MutableState<Map<String, Boolean>>,
    cargandoPermisos: MutableState<Boolean>
) {
    // Lowercased first, so a role of "Admin" or "ADMIN" also counts as admin.
    val role = perfilDirecto.role.lowercase()
    esAdmin.value = role == "admin"
    isProductos.value = perfilDirecto.isProductos
    isProductosExpired.value = perfilDirecto.isProductosExpired
    accesoProductos.value = perfilDirecto.accesoProductos
    cargandoPermisos.value = false
}
