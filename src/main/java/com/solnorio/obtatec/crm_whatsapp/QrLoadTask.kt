package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

/**
 * Guarda el código QR recibido y limpia el mensaje de carga.
 */
class QrLoadTask(
    private val qr: String,
    private val qrString: MutableState<String>,
    private val mensajeCarga: MutableState<String?>
) {
    fun execute() {
        qrString.value = qr
        // Null means no loading message; it is cleared only after the QR string is set.
        mensajeCarga.value = null
    }
}
