package com.solnorio.obtatec

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Colores de un botón 3D: sombra, fondo y borde en estado normal y presionado
data class ColoresBoton3D(
    val sombra: Color,
    val fondoNormal: Brush,
    val fondoPresionado: Brush,
    val bordeNormal: Color,
    val bordePresionado: Color,
    val colorTexto: Color = Color.White
)
