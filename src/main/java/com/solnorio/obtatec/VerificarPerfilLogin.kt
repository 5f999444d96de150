package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every path clears estaCargando; only a profile with non-blank name and phone calls
 * onLoginExitoso, and every other outcome opens the registration modal.
 */
suspend fun verificarPerfilLogin(
    correo: String,
    onLoginExitoso: () -> Unit,
    estaCargando: MutableState<Boolean>,
    mostrarModalRegistro: MutableState<Boolean>
) {
    try {
        val perfil = LousmFirebase.obtenerPerfil(correo)
        if (perfil != null) {
            // Perfil existe, validar que tenga campos completos (nombre y teléfono)
            if (perfil.name.isNotBlank() && perfil.phone.isNotBlank()) {
                estaCargando.value = false
                onLoginExitoso()
            } else {
                // Perfil incompleto, mostrar modal registro
                estaCargando.value = false
                mostrarModalRegistro.value = true
            }
        } else {
            // No existe perfil, mostrar modal registro
            estaCargando.value = false
            mostrarModalRegistro.value = true
        }
    } catch (e: CancellationException) {
        estaCargando.value = false
        throw e
    } catch (e: Exception) {
        // Any other lookup failure is handled like a missing profile.
        println("Error consultando perfil: ${e.message}")
        estaCargando.value = false
        mostrarModalRegistro.value = true
    }
}
