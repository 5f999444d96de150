/*
 * Renders the delete icon as composable content through invoke, sized and tinted from the supplied
 * red.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Content lambda that renders the delete Icon.
 */
private class EliminarIconoContent(private val rojo: Color) {
    @Composable
    operator fun invoke() {
        // "Eliminar" is the content description that accessibility services read out.
        Icon(
            Icons.Default.Delete, "Eliminar",
            modifier = Modifier.size(20.dp),
            tint = rojo.copy(alpha = 0.8f)
        )
    }
}
