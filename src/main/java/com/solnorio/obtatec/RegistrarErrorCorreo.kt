package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import kotlin.Result

/**
 * Traduce una excepción de envío de correo a estado de error visible.
 */
internal fun registrarErrorCorreo(
    resultado: Result<*>,
    enviandoCorreo: MutableState<Boolean>,
    errorCorreo: MutableState<String>
) {
    enviandoCorreo.value = false
    // A successful Result or a null exception message yields the fixed fallback text.
    errorCorreo.value = resultado.exceptionOrNull()?.message ?: "Error al enviar el correo."
}
