package com.solnorio.obtatec

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.ui.graphics.vector.ImageVector

// Iconos de lista de las reglas del Autobot (condición "contiene", "cualquier" y "exacta"),
// tomados de Material Icons.
val List_alt: ImageVector get() = Icons.AutoMirrored.Filled.ListAlt
val List_alt_add: ImageVector get() = Icons.AutoMirrored.Filled.PlaylistAdd
val List_alt_check: ImageVector get() = Icons.AutoMirrored.Filled.PlaylistAddCheck
