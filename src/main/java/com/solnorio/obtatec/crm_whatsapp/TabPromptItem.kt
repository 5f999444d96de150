/*
 * Draws one removable tab as a rounded row. A tap anywhere on it calls onSeleccionar and a tap on
 * the X calls onEliminar. esActiva alone decides whether the fill, border and title use dorado or
 * the neutral card and text colours.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Pestaña de un sub-prompt (#nombre) en el editor de la IA: un toque la activa y la X la elimina.
 * La pestaña activa se pinta en dorado.
 */
@Composable
fun TabPromptItem(
    titulo: String,
    esActiva: Boolean,
    dorado: Color,
    colorTarjeta: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    onSeleccionar: () -> Unit,
    onEliminar: () -> Unit
) {
    // Modifier order matters here. The end padding comes before clip, so the 6 dp gap lies outside
    // the rounded shape and outside the click area. clip comes before background, so the fill
    // follows the 10 dp corners. clickable comes before the inner padding, so the padded area
    // still reacts to taps.
    Row(
        modifier = Modifier
            .padding(end = 6.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (esActiva) dorado.copy(alpha = 0.18f) else colorTarjeta)
            .border(1.dp, if (esActiva) dorado else colorTexto.copy(alpha = 0.15f), RoundedCornerShape(10.dp))
            .clickable { onSeleccionar() }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(titulo, color = if (esActiva) dorado else colorTexto, fontFamily = pantonBlackCaps, fontSize = 11.sp)
        Spacer(Modifier.width(6.dp))
        // The X has its own clickable nested inside the row's clickable. A tap on it is handled by
        // the icon, so removing a tab does not also select it.
        Icon(
            Icons.Default.Close, contentDescription = "Eliminar",
            tint = colorTexto.copy(alpha = 0.5f),
            modifier = Modifier.size(14.dp).clickable { onEliminar() }
        )
    }
}
