/*
 * Handles the login screen's input and labels: the change handlers write into caller-owned
 * MutableState holders, which submitLogin then reads before starting iniciarSesionCorreo in a
 * coroutine.
 */
package com.solnorio.obtatec

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PantallaAuth {

    /**
     * Overwrites the whole value with no trimming or validation.
     */
    fun emailChanged(inputEmail: MutableState<String>, value: String) {
        inputEmail.value = value
    }

    fun passwordChanged(inputPassword: MutableState<String>, value: String) {
        inputPassword.value = value
    }

    // Starts the login only when both fields are filled in; otherwise shows an error message.
    fun submitLogin(
        scope: CoroutineScope,
        inputEmail: MutableState<String>,
        inputPassword: MutableState<String>,
        mensajeError: MutableState<String>,
        estaCargando: MutableState<Boolean>,
        procesarLoginExitoso: (String) -> Unit,
        esRegistroCorreo: MutableState<Boolean>
    ) {
        // Whitespace-only input counts as empty, so "  " still gets the error message.
        if (inputEmail.value.isNotBlank() && inputPassword.value.isNotBlank()) {
            estaCargando.value = true
            // Clears any earlier error so a stale message does not show during loading.
            mensajeError.value = ""
            // Returns right after launching; this method never sets estaCargando back to false
            // itself.
            scope.launch {
                iniciarSesionCorreo(procesarLoginExitoso, esRegistroCorreo, inputEmail, inputPassword, mensajeError, estaCargando)
            }
        } else {
            mensajeError.value = "Llena todos los campos."
        }
    }

    @Composable
    fun emailLabel(fontFamily: FontFamily) {
        Text(text = "Correo Electrónico", fontFamily = fontFamily)
    }

    @Composable
    fun passwordLabel(fontFamily: FontFamily) {
        Text(text = "Contraseña", fontFamily = fontFamily)
    }

}
