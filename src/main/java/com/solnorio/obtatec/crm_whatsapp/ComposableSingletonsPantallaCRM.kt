/*
 * Holds composable lambdas for the CRM screen: an error text for a failed QR load, a white close
 * icon, an empty slot and a red delete icon. Each is a val on an object, so every use shares one
 * lambda instance.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm

/**
 * Singletons de lambdas Compose generados por el compilador.
 */
object ComposableSingletonsPantallaCRM {

    /**
     * Receives the failure as a Throwable but never shows it, so the user sees only a fixed red
     * 12sp message. The BoxScope receiver makes it fit a slot whose content runs inside a Box.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val textoErrorCargarQr: @Composable BoxScope.(Throwable) -> Unit = { Text(text = "Error al cargar QR", color = Color.Red, fontSize = 12.sp) }

    /**
     * Has no size modifier, so the icon keeps the Material default of 24dp. The white tint sets it
     * apart from the red delete icon below.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoCerrar: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White) }

    /**
     * Draws nothing; passing it fills a required composable slot while leaving it blank.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val contenidoVacio: @Composable () -> Unit = {}

    /**
     * Shrunk to 16dp and tinted with ColoresLousm.rojo, unlike the white close icon above.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoEliminar: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = "Eliminar", modifier = Modifier.size(16.dp), tint = ColoresLousm.rojo) }

}
