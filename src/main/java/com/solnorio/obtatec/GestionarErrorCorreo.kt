/*
 * Turns a failed HTTP reply into a message in errorCorreo and clears the sending flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.statement.HttpResponse

// 3. Acción de error HTTP
fun gestionarErrorCorreo(errorBody: String, response: HttpResponse, enviandoCorreo: MutableState<Boolean>, errorCorreo: MutableState<String>) {
    enviandoCorreo.value = false
    // A body containing "Falta configurar" or status 403 picks the key message; otherwise status
    // 500 gives "Error al enviar. Código: 500".
    val msgError = if (errorBody.contains("Falta configurar") || response.status.value == 403) {
        "Falta la Clave de Aplicación. Configúrala en tu Perfil."
    } else {
        "Error al enviar. Código: ${response.status.value}"
    }
    errorCorreo.value = msgError
}
