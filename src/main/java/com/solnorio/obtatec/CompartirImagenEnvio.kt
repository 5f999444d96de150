/*
 * Clears the image-sending flag first, then hands the stored path and promotional text to the
 * injected file-sharing function.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

class CompartirImagenEnvio(
    private val compartidorArchivo: (String, String) -> Unit,
    private val rutaLimpia: String,
    private val textoPromocional: String,
    private val procesandoEnvioImagen: MutableState<Boolean>
) {
    fun ejecutar() {
        procesandoEnvioImagen.value = false
        compartidorArchivo(rutaLimpia, textoPromocional)
    }
}
