/*
 * Clears the busy flag, then passes the cleaned file path and text to the share callback.
 */
package com.solnorio.obtatec

internal fun CompartirImagenFinal(
    compartidorArchivo: (String, String) -> Unit,
    rutaLimpia: String,
    textoFinal: String,
    procesandoEnvioImagen: androidx.compose.runtime.MutableState<Boolean>
) {
    procesandoEnvioImagen.value = false
    compartidorArchivo(rutaLimpia, textoFinal)
}
