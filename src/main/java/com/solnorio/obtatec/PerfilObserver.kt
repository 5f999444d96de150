/*
 * Suspend function object that subscribes to profile updates for one email and copies each
 * delivered profile into caller-owned state holders. Each update overwrites every field.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PerfilObserver(
    private val email: String,
    private val userName: MutableState<String>,
    private val userPhone: MutableState<String>,
    private val esAdmin: MutableState<Boolean>,
    private val isCertifier: MutableState<Boolean>,
    private val isCertifierExpired: MutableState<String>,
    private val isCRM: MutableState<Boolean>,
    private val isCRMExpired: MutableState<String>,
    private val lousmCoin: MutableState<Double>,
    private val cargandoPermisos: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LousmFirebase.observarPerfil(email) { perfil ->
            applyPerfil(perfil)
        }
    }

    private fun applyPerfil(perfil: PerfilLousm) {
        // Solo se muestra el primer nombre
        userName.value = perfil.name.split(" ").firstOrNull { it.isNotBlank() } ?: "Usuario"
        userPhone.value = perfil.phone
        // Case-sensitive match: a role of "Admin" leaves the flag false.
        esAdmin.value = (perfil.role == "admin")
        isCertifier.value = perfil.isCertifier
        isCertifierExpired.value = perfil.isCertifierExpired
        isCRM.value = perfil.isCRM
        isCRMExpired.value = perfil.isCRMExpired
        lousmCoin.value = perfil.lousmCoin
        // Written last, so when loading turns false the permission fields already hold this
        // profile.
        cargandoPermisos.value = false
    }
}
