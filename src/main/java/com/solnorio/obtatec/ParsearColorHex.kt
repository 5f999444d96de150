package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color

/**
 * Color de un tipo de material guardado como "#RRGGBB" o "#AARRGGBB"; un valor ilegible da gris.
 */
fun parsearColorHex(hex: String): Color {
    val limpio = hex.trim().removePrefix("#")
    val valor = limpio.toLongOrNull(16) ?: return Color(0xFF888888)
    return when (limpio.length) {
        6 -> Color(0xFF000000 or valor)
        8 -> Color(valor)
        else -> Color(0xFF888888)
    }
}
