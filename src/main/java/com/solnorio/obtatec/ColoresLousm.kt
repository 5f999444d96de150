package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color

// Sistema de colores independiente (sin Material3).
object ColoresLousm {
    /**
     * Each value is packed ARGB; the leading FF makes it fully opaque.
     */
    val FondoOscuro = Color(0xFF0C0C0C)
    val FondoClaro = Color(0xFFFFFFFF)
    /**
     * TextoClaro is black, for light backgrounds; TextoOscuro is white.
     */
    val TextoClaro = Color(0xFF000000)
    val TextoOscuro = Color(0xFFFFFFFF)
    val TarjetaOscuro = Color(0xFF141414)
    val TarjetaClaro = Color(0xFFF5F5F5)
    val BordeOscuro = Color(0xFF2A2A2A)
    val BordeClaro = Color(0xFFE0E0E0)
    val Azul = Color(0xFF1877F2)
    val Dorado = Color(0xFFF8A72B)
    val Turquesa = Color(0xFF12A19A)
    val Verde = Color(0xFF00A84C)
    val Morado = Color(0xFF8E24AA)
    val Rojo = Color(0xFFC70A0A)

    // ── Colores de marca de las IAs ─────────────────────────────────────────
    val VerdeOpenAI       = Color(0xFF10A37F)
    val NaranjaAnthropic  = Color(0xFFD97757)
}
