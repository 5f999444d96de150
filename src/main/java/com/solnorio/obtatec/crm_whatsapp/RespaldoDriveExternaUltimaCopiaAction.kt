/*
 * Sets the last-copy text to "Hoy a las" plus the formatted current time, then passes false to
 * onSetProcesando.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.util.date.GMTDate

class RespaldoDriveExternaUltimaCopiaAction(
    private val onSetUltimaCopia: (String) -> Unit,
    private val onSetProcesando: (Boolean) -> Unit
) {
    operator fun invoke() {
        // Instant.toString() yields ISO-8601 text.
        val ahora = kotlin.time.Clock.System.now().toString()
        onSetUltimaCopia("Hoy a las ${formatearHoraMensaje(ahora)}")
        onSetProcesando(false)
    }
}
