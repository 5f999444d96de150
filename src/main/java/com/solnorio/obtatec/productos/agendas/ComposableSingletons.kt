/*
 * Two white icon composables are stored once as lambda values in an object, so every caller refers
 * to the same instances.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAgendasManager {
  /**
   * Shrunk to 20 dp, with a spoken label for accessibility services.
   */
  internal val iconoCompartirPagina: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "Compartir página",
        modifier = Modifier.size(20.dp),
        tint = Color.White
      )
  }

  /**
   * No size modifier, so the Icon keeps its default size, unlike the share icon.
   */
  internal val iconoCerrar: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color.White
      )
  }
}
