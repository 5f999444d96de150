package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color

/**
 * Convierte "#RRGGBB" o "#AARRGGBB" en Color. Con seis dígitos se antepone opacidad total "FF";
 * un texto que no es hexadecimal da gris, igual que en los chips de etiquetas.
 */
fun colorDesdeHex(hex: String): Color {
    return try {
        val hexCrudo = hex.replace("#", "").trim()
        val hexFinal = if (hexCrudo.length == 6) "FF$hexCrudo" else hexCrudo
        Color(hexFinal.toLong(16))
    } catch (e: Exception) {
        Color.Gray
    }
}
