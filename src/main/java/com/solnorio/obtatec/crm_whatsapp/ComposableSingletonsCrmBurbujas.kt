/*
 * Holds one composable lambda that draws a white 18dp fullscreen icon. Because it is a val on an
 * object, every use shares one lambda instance.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Singletons de lambdas Compose generados por el compilador.
 */
object ComposableSingletonsCrmBurbujas {

    /**
     * Accessibility services read the contentDescription aloud, since the icon shows no text
     * label.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoPantallaCompleta: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Fullscreen, contentDescription = "Pantalla Completa", modifier = Modifier.size(18.dp), tint = Color.White) }

}
