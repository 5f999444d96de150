package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import io.ktor.client.statement.HttpResponse

/**
 * Traduce una respuesta HTTP no exitosa al estado visible en pantalla.
 */
internal fun registrarErrorRespuesta(
    response: HttpResponse,
    enviandoCorreo: MutableState<Boolean>,
    errorCorreo: MutableState<String>
) {
    enviandoCorreo.value = false
    // Shows only the numeric status, e.g. a 404 response gives "Código: 404"; body unread.
    errorCorreo.value = "Error al enviar. Código: ${response.status.value}"
}
