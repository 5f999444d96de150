package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.ColoresLousm

/**
 * Singletons de lambdas Compose generados por el compilador.
 */
object ComposableSingletonsVistaListaContactos {

    /**
     * There is no size modifier, so these icons use the default Icon size.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoEliminar: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = ColoresLousm.rojo) }

    /**
     * The tint is a literal ARGB color, not ColoresLousm.rojo, so palette changes never reach this
     * icon.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoCancelar: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Cancelar", tint = Color(0xFFE53935)) }

    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoCerrar: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = ColoresLousm.rojo) }

}
