package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.delay

suspend fun areaEntradaTextoChatLimpiar(
    tiempoEstimadoMs: Long,
    flujosEnProcesoPorChat: MutableMap<String, String>,
    chatTarget: String,
    tpl: PlantillaCrm
) {
    // Waits the estimate plus 2 s, e.g. 3000 ms waits 5000 ms.
    delay(tiempoEstimadoMs + 2000)
    // Solo se limpia si el chat sigue marcado con este mismo flujo
    if (flujosEnProcesoPorChat[chatTarget] == tpl.id) {
        flujosEnProcesoPorChat.remove(chatTarget)
    }
}
