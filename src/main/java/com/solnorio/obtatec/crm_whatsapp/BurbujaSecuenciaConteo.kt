/*
 * Counts shared Compose state down once per second, then clears the counting flag and starts
 * recording, setting the recording flag in the callback.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class BurbujaSecuenciaConteo(
    private val grabadorAudioFlujo: GrabadorAudioCRM,
    private val segundosConteo: MutableState<Int>,
    private val contandoParaGrabar: MutableState<Boolean>,
    private val grabandoAudioFlujo: MutableState<Boolean>
) {
    suspend fun countdown() {
        // Starting at 3, this waits three seconds and ends at 0; a value of 0 or less skips
        // waiting.
        while (segundosConteo.value > 0) { delay(1000L); segundosConteo.value -= 1 }
        contandoParaGrabar.value = false
        grabadorAudioFlujo.iniciarGrabacion { grabandoAudioFlujo.value = true }
    }
}
