/*
 * Writes the send settings from the editing buffers to the remote profile under the given email,
 * then, on the main thread, copies the same values into the local profile and closes the settings
 * modal. If the write fails, only the saving flag is cleared, so the modal stays open and the
 * buffers keep what was typed. This function only ever clears the saving flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun guardarAjustesPerfil(
    email:                String,
    bufferWhatsappSend:   MutableState<String>,
    bufferCustomMessage:  MutableState<String>,
    bufferFirmaPaquete:   MutableState<String>,
    bufferUsarFirmaMaterial: MutableState<Boolean>,
    bufferUsarFirmaPaquete:  MutableState<Boolean>,
    perfil:               MutableState<PerfilUsuario?>,
    guardando:            MutableState<Boolean>,
    mostrarModalAjustesEnvio: MutableState<Boolean>
) {
    try {
        // Text buffers are trimmed before sending, while whatsappSend is sent exactly as typed.
        // The same trimming is repeated below so the local copy matches what was stored.
        LousmFirebase.actualizarCamposPerfil(email, mapOf(
            "whatsappSend"       to bufferWhatsappSend.value,
            "customMessage"      to bufferCustomMessage.value.trim(),
            "firmaPaquete"       to bufferFirmaPaquete.value.trim(),
            "usarFirmaMaterial"  to bufferUsarFirmaMaterial.value,
            "usarFirmaPaquete"   to bufferUsarFirmaPaquete.value
        ))
        withContext(Dispatchers.Main) {
            // If there is no local profile, the safe call leaves it null. The remote write has
            // still happened.
            perfil.value = perfil.value?.copy(
                whatsappSend       = bufferWhatsappSend.value,
                customMessage      = bufferCustomMessage.value.trim(),
                firmaPaquete       = bufferFirmaPaquete.value.trim(),
                usarFirmaMaterial  = bufferUsarFirmaMaterial.value,
                usarFirmaPaquete   = bufferUsarFirmaPaquete.value
            )
            guardando.value            = false
            mostrarModalAjustesEnvio.value = false
        }
    } catch (e: Exception) {
        // The error is swallowed without a message, so the modal remains open for another try.
        withContext(Dispatchers.Main) { guardando.value = false }
    }
}
