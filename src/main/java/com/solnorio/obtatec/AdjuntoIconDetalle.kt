package com.solnorio.obtatec

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Icono del material en la tarjeta: el lápiz cuando abre la edición, si no el del primer tipo que
 * tenga icono (o un adjunto).
 */
@Composable
fun AdjuntoIconDetalle(tipo: List<String>, color: Color, esEditar: Boolean) {
    val icono = if (esEditar) Icons.Default.Edit else tipo.firstNotNullOfOrNull { resolverMaterialIcon(it.trim()) } ?: Icons.Default.AttachFile
    Icon(icono, contentDescription = if (esEditar) "Editar" else null, tint = color, modifier = Modifier.size(18.dp))
}
