package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

// 4. Acción de error de excepción técnica
fun fallarConexionCorreo(enviandoCorreo: MutableState<Boolean>, errorCorreo: MutableState<String>) {
    enviandoCorreo.value = false
    // Every exception yields this fixed text; the failure details are not kept.
    errorCorreo.value = "Error de conexión."
}
