package com.solnorio.obtatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ==========================================
// PANTALLA DE ADMINISTRACIÓN
// ==========================================

val deleteIconLimpiar: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Limpiar", modifier = Modifier.size(18.dp), tint = Color(0xFFE53935)) }

/**
 * With no size modifier the icon takes Material 3's default 24.dp.
 */
val addIconCrear: @Composable () -> Unit = { Icon(Icons.Default.Add, "Crear", tint = Color.Black) }

val addIconCrearAlt: @Composable () -> Unit = { Icon(Icons.Default.Add, "Crear", tint = Color.Black) }

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it; pair
 * it with visible text or an announcing control.
 */
val addIconNoLabel: @Composable () -> Unit = { Icon(Icons.Default.Add, null, tint = Color.Black) }

val deleteIcon15: @Composable () -> Unit = { Icon(Icons.Default.Delete, null, modifier = Modifier.size(15.dp), tint = Color(0xFFE53935)) }

/**
 * The literal is ARGB; the leading FF keeps the red fully opaque.
 */
val closeIcon14: @Composable () -> Unit = { Icon(Icons.Default.Close, null, modifier = Modifier.size(14.dp), tint = Color(0xFFE53935)) }

val addIconBlack18: @Composable () -> Unit = { Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = Color.Black) }

val deleteIconEliminar: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Eliminar", tint = Color(0xFFE53935)) }

val checkIconAnadir: @Composable () -> Unit = { Icon(Icons.Default.Check, "Añadir", tint = Color.Black) }

val addIconNull: @Composable () -> Unit = { Icon(Icons.Default.Add, null, tint = Color.Black) }

val deleteIcon15b: @Composable () -> Unit = { Icon(Icons.Default.Delete, null, modifier = Modifier.size(15.dp), tint = Color(0xFFE53935)) }

val closeIcon14b: @Composable () -> Unit = { Icon(Icons.Default.Close, null, modifier = Modifier.size(14.dp), tint = Color(0xFFE53935)) }

val addIconBlack18b: @Composable () -> Unit = { Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = Color.Black) }

/**
 * Color.Red is a different shade from the 0xFFE53935 used by the other delete icons.
 */
val deleteIconRed: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Eliminar", tint = Color.Red) }

val textEjCatalogo: @Composable () -> Unit = { Text("Ej: catalogo", fontSize = 12.sp) }

val textPercent: @Composable () -> Unit = { Text("% (Ej: 10)", fontSize = 12.sp) }

val checkIconAnadir2: @Composable () -> Unit = { Icon(Icons.Default.Check, "Añadir", tint = Color.Black) }

val closeIconLimpiarVisibles: @Composable () -> Unit = { Icon(Icons.Default.Close, "Limpiar Visibles", tint = Color(0xFFE53935)) }

/**
 * The RowScope receiver lets this lambda fill slots typed RowScope.() -> Unit, such as a Button's
 * content; the plain () -> Unit lambdas do not fit there.
 */
val textCancelar: @Composable RowScope.() -> Unit = { Text("CANCELAR") }
