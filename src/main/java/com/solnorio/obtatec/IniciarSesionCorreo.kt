package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Intenta iniciar sesión (o registrarse, según estado) con los datos ingresados en los campos.
 * Quita los espacios del correo (trim), muestra un mensaje de error si algo falla
 * y procesa el login si es exitoso.
 */
suspend fun iniciarSesionCorreo(
    procesarLoginExitoso: (String) -> Unit,
    esRegistroCorreo: MutableState<Boolean>,
    inputEmail: MutableState<String>,
    inputPassword: MutableState<String>,
    mensajeError: MutableState<String>,
    estaCargando: MutableState<Boolean>,
) {
    try {
        // 1. Limpiamos espacios en blanco del email (trim) antes de enviarlo a Firebase.
        val emailLimpio = inputEmail.value.trim()
        // The password is not trimmed, so leading or trailing spaces count as part of it.
        val passLimpia = inputPassword.value

        // 2. Decidimos la acción según el estado: registro para cuentas nuevas, login para existentes.
        val exito = if (esRegistroCorreo.value) {
            LousmFirebase.crearCuenta(emailLimpio, passLimpia)
        } else {
            LousmFirebase.iniciarSesion(emailLimpio, passLimpia)
        }

        // Every failure path clears estaCargando; on success it stays on.
        if (exito) {
            // 3. Si hay un usuario con sesión, procesamos el login con su correo.
            val emailActual = LousmFirebase.emailUsuarioActual
            if (emailActual != null) {
                procesarLoginExitoso(emailActual)
            } else {
                // Caso raro: Firebase dijo éxito pero no devolvió el email.
                mensajeError.value = "No se pudo obtener la sesión."
                estaCargando.value = false
            }
        } else {
            // Firebase devolvió false = credenciales incorrectas o error de red.
            mensajeError.value = "Datos incorrectos o error de red."
            estaCargando.value = false
        }
    } catch (err: Exception) {
        // 4. Errores inesperados: mostramos la parte del mensaje después de los dos puntos.
        val partes = err.message?.substringAfter(":")
        // substringAfter returns the whole message when there is no colon, so the fallback applies
        // only to a null message. Example: "X: bad" gives " bad".
        val codigo = partes ?: "Datos incorrectos"
        mensajeError.value = "Error: $codigo"
        estaCargando.value = false
    }
}
