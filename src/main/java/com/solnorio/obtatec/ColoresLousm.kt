/*
 * Fixed palette of Compose colors in one singleton object, read by name; some entries alias others
 * instead of holding their own value.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color

// Sistema de colores independiente (sin Material3).
object ColoresLousm {
    val fondoOscuro = Color(0xFF0C0C0C)
    val fondoClaro = Color(0xFFFFFFFF)
    /**
     * Same value as negro, declared separately, so changing one leaves the other as is.
     */
    val textoClaro = Color(0xFF000000)
    val textoOscuro = Color(0xFFFFFFFF)
    val tarjetaOscuro = Color(0xFF141414)
    val tarjetaClaro = Color(0xFFF5F5F5)
    val bordeOscuro = Color(0xFF2A2A2A)
    val bordeClaro = Color(0xFFE0E0E0)
    val azul = Color(0xFF1877F2)
    val dorado = Color(0xFFF8A72B)
    val turquesa = Color(0xFF12A19A)
    val verde = Color(0xFF00A84C)
    val morado = Color(0xFF8E24AA)
    val rojo = Color(0xFFC70A0A)
    val negro = Color(0xFF000000)
    val gris = Color(0xFFBDBDBD)
    /**
     * Same value as bordeOscuro, but a separate declaration.
     */
    val gris_2a = Color(0xFF2A2A2A)
    val grisAzul = Color(0xFF37474F)
    val grisCincel = Color(0xFF9E9E9E)
    val cian = Color(0xFF00BCD4)
    val turquesaBrillante = Color(0xFF1DE9B6)
    val fondoCard = Color(0xFF1E1E1E)
    /**
     * These aliases read turquesa and morado, which must stay above them because object properties
     * initialize top to bottom.
     */
    val primario = turquesa
    val secundario = morado
    val textoPrincipal = Color(0xFF757575)

    // ── Colores de las acciones (ColorTipoAccion) ──────────────────────────
    val corGanancias = verde
    /**
     * Alias of rojo, as corHabilitacion is of azul, so editing a base color changes the action
     * color too.
     */
    val corPerdida = rojo
    val corHabilitacion = azul

    // ── Colores de marca de las IAs ─────────────────────────────────────────
    val verdeOpenAI       = Color(0xFF10A37F)
    val naranjaAnthropic  = Color(0xFFD97757)
}
