/*
 * Holds composable lambdas for the flow manager view: an empty slot, a red 17dp delete icon, and
 * red close icons for removing a file, document, sticker or option. The close icons differ only in
 * their spoken description and size, which is 16dp except for the 14dp small file variant. Each
 * lambda is a single instance on the object and is shared by every use.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solnorio.obtatec.ColoresLousm

/**
 * Singletons de lambdas Compose generados por el compilador.
 */
object ComposableSingletonsVistaGestorFlujos {

    /**
     * Draws nothing; use it where a composable slot must be supplied but should stay blank.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val contenidoVacio: @Composable () -> Unit = {}

    /**
     * This is the only Delete-glyph icon here, sized at 17dp; every other icon in this object uses
     * the Close glyph.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoEliminar: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = "Eliminar", modifier = Modifier.size(17.dp), tint = ColoresLousm.rojo) }

    /**
     * Shares its contentDescription with the 14dp variant below, so screen readers announce both
     * the same way.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoEliminarArchivo: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Eliminar archivo", modifier = Modifier.size(16.dp), tint = ColoresLousm.rojo) }

    /**
     * Same glyph, size and tint as the file icon above; only the description differs.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoQuitarDocumento: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Quitar documento", modifier = Modifier.size(16.dp), tint = ColoresLousm.rojo) }

    /**
     * Identical to the 16dp file removal icon except for its smaller 14dp size.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoEliminarArchivoPequeno: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Eliminar archivo", modifier = Modifier.size(14.dp), tint = ColoresLousm.rojo) }

    /**
     * Uses the same 16dp red Close icon, with a sticker-specific description.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoEliminarSticker: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Eliminar sticker", modifier = Modifier.size(16.dp), tint = ColoresLousm.rojo) }

    /**
     * Uses the same 16dp red Close icon; the description announces removal of an option.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoQuitarOpcion: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Quitar opción", modifier = Modifier.size(16.dp), tint = ColoresLousm.rojo) }

}
