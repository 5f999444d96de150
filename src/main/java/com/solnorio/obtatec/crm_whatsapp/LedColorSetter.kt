package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Clase auxiliar que asigna el color recibido al LED
internal class LedColorSetter(private val ledColor: MutableState<Color>) : (Color) -> Unit {
    /**
     * Lets the setter be passed wherever a (Color) -> Unit callback is expected.
     */
    override operator fun invoke(color: Color) {
        ledColor.value = color
    }
}
