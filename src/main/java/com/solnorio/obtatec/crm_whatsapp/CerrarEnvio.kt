package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun cerrarEnvio(
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    paqueteEnviandoIndex: MutableState<Int?>
) {

    // Reiniciar el índice del paquete en envío
    paqueteEnviandoIndex.value = null

    // 🧠 SI NO ES DESKTOP → cerrar el panel
    if (!esDesktop) {
        // On desktop the panel stays open, but the index is cleared in both cases.
        onCerrar()
    }
}
