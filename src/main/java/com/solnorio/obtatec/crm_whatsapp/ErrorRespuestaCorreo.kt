/*
 * Ends a failed mail send by clearing the sending flag and choosing an error message from the
 * server response.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.client.statement.HttpResponse

fun errorRespuestaCorreo(
    errorBody: String,
    response: HttpResponse,
    enviandoCorreo: MutableState<Boolean>,
    errorCorreo: MutableState<String>
) {
    enviandoCorreo.value = false
    // Status 403 or a body containing "Falta configurar" selects the missing-key text; any other
    // status, such as 500, shows its code.
    errorCorreo.value =
        if (errorBody.contains("Falta configurar") || response.status.value == 403) {
            "Falta la Clave de Aplicación. Ve a Ajustes del Sistema para guardarla."
        } else {
            "Error al enviar. Código: ${response.status.value}"
        }
}
