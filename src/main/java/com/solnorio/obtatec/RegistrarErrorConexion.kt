package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Traduce una excepción de red o conexión al estado visible en pantalla.
 */
internal fun registrarErrorConexion(
    e: Exception,
    enviandoCorreo: MutableState<Boolean>,
    errorCorreo: MutableState<String>
) {
    enviandoCorreo.value = false
    // A null exception message is rendered as the literal text "null" here.
    errorCorreo.value = "Error de conexión: ${e.message}"
}
