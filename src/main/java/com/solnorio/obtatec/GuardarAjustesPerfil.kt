/*
 * Commits the send-settings buffers into the profile state, plays the edit sound, then clears the
 * saving flag and closes the settings modal, in that order.
 */
package com.solnorio.obtatec

fun guardarAjustesPerfil(
    perfil: androidx.compose.runtime.MutableState<PerfilUsuario?>,
    bufferWhatsappSend: androidx.compose.runtime.MutableState<String>,
    bufferCustomMessage: androidx.compose.runtime.MutableState<String>,
    bufferFirmaPaquete: androidx.compose.runtime.MutableState<String>,
    bufferUsarFirmaMaterial: androidx.compose.runtime.MutableState<Boolean>,
    bufferUsarFirmaPaquete: androidx.compose.runtime.MutableState<Boolean>,
    guardando: androidx.compose.runtime.MutableState<Boolean>,
    mostrarModalAjustesEnvio: androidx.compose.runtime.MutableState<Boolean>
) {
    // If the profile is null, the safe call leaves it null and no buffer is applied, but the flags
    // below are still reset. Only the custom message and package signature are trimmed; the
    // WhatsApp value is stored exactly as typed.
    perfil.value = perfil.value?.copy(
        whatsappSend = bufferWhatsappSend.value,
        customMessage = bufferCustomMessage.value.trim(),
        firmaPaquete = bufferFirmaPaquete.value.trim(),
        usarFirmaMaterial = bufferUsarFirmaMaterial.value,
        usarFirmaPaquete = bufferUsarFirmaPaquete.value
    )
    ReproductorSonidos.reproducirEdicion()
    guardando.value = false
    mostrarModalAjustesEnvio.value = false
}
