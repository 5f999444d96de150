package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

private suspend fun guardarCampoYVolver(
    onVolver:      () -> Unit,
    guardando:     MutableState<Boolean>,
    campoActivo:   MutableState<CampoActivo>,
    bufferNombre:  MutableState<String>,
    perfil:        MutableState<PerfilUsuario?>,
    bufferNegocio: MutableState<String>,
    bufferTelNumero: MutableState<String>,
    bufferTelPais: MutableState<Pais>,
    errorInline:   MutableState<String?>,
    bufferClaveGmail: MutableState<String>
) {
    guardando.value = true
    // Saves whichever field campoActivo currently marks as being edited.
    val ok = guardarCampo(bufferNombre, perfil, bufferNegocio, bufferTelNumero, bufferTelPais, errorInline, bufferClaveGmail, campoActivo.value)
    // Cleared whether or not the save succeeded.
    guardando.value = false
    // Only a successful save resets the active field and navigates back.
    if (ok) {
        campoActivo.value = CampoActivo.NINGUNO
        onVolver()
    }
}
