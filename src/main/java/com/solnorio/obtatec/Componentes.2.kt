/*
 * Renders a rounded, tappable button whose label and card highlight share one tint, and maps a
 * numeric level string to one of six fixed colors. A tap first plays the click sound through
 * ReproductorSonidos and then runs the caller's onClick.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps

/**
 * The caller's modifier comes first in the chain, so its size or placement settings apply before
 * the card style, clipping and click handling.
 */
@Composable
fun BotonGlow(texto: String, onClick: () -> Unit, tipoColor: Color = ColoresLousm.turquesa, modifier: Modifier = Modifier) {
    val fontPanton = FontFamily(Font(Res.font.panton_blackcaps))
    // Clipping before clickable keeps the touch ripple inside the 50.dp rounded corners. Padding
    // placed after clickable leaves the padded area tappable too.
    Box(modifier = modifier.estiloTarjeta(50.dp, colorResalte = tipoColor).clip(RoundedCornerShape(50.dp)).clickable { ReproductorSonidos.reproducirClick(); onClick() }.padding(horizontal = 24.dp, vertical = 16.dp), contentAlignment = Alignment.Center) {
        // tipoColor colors both this text and the card highlight, so one argument themes the whole
        // button.
        Text(text = texto, color = tipoColor, fontSize = 13.sp, fontFamily = fontPanton)
    }
}

// Levels that are not a number or outside 1..6 map to a transparent color.
fun obtenerColorPorNivel(nivelStr: String): Color = when (nivelStr.toIntOrNull() ?: 0) { 1 -> Color(0xFF9D8678); 2 -> Color(0xFFE2532B); 3 -> Color(0xFF33A766); 4 -> Color(0xFFD63B87); 5 -> Color(0xFF2499D6); 6 -> Color(0xFFF0AE3C); else -> Color.Transparent }
