package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

// Inicia el flujo de autenticación con Google llamando a iniciarSesionGoogleNativo.
// Si falla el navegador, muestra el error y apaga estaCargando.
suspend fun iniciarSesionGoogleConError(
    procesarLoginExitoso: (String) -> Unit,
    mensajeError: MutableState<String>,
    estaCargando: MutableState<Boolean>,
) {
    try {
        // La lambda recibe el correo detectado y lo pasa a procesarLoginExitoso.
        LousmFirebase.iniciarSesionGoogleNativo { email ->
            procesarLoginExitoso(email)
        }
    } catch (err: Exception) {
        // If the exception has no message, the template prints "null" in the text.
        mensajeError.value = "Error al conectar con navegador: ${err.message}"
        // On success estaCargando is left on.
        estaCargando.value = false
    }
}
