/*
 * Marks the connection operational by setting the label to "Operativo" and the LED state to a
 * fixed color.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal fun EstablecerOperativo(
    estadoConexion: MutableState<String>,
    ledColor: MutableState<Color>
) {
    estadoConexion.value = "Operativo"
    ledColor.value = Color(0xFF43A047)
}
