/*
 * Draws one palette card for a lazy list from the (primary hex, dark hex, name) triple at the
 * given index. The card is highlighted when the shared primary-colour state matches this entry's
 * primary hex. Clicking the card builds a colour action from the entry's two hex strings, the
 * settings and both shared colour states, and runs it at once.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

import com.russhwolf.settings.Settings

/**
 * One palette entry in the certificate palette list: two colour dots plus the palette
 * name. Clicking it runs [CertificadoAplicarColoresAccion] with the entry's colours.
 */
class CertificadoPaletaItem(
    private val items: List<Triple<String, String, String>>,
    private val colorTarjeta: Color,
    private val turquesa: Color,
    private val colorBorde: Color,
    private val settings: Settings,
    private val colorPrimarioCertHexDelegate: MutableState<String>,
    private val colorOscuroCertHexDelegate: MutableState<String>,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily
) {
    /**
     * Reading this delegated value inside invoke subscribes the card to the shared state, so when
     * a click writes a new primary hex, every card recomposes and the highlight moves.
     */
    private val colorPrimarioCertHex by colorPrimarioCertHexDelegate

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or the list lookup throws.
        val (hexPrim, hexOsc, nombrePaleta) = items[index]
        // Only the primary hex is compared, ignoring case: "#00AABB" matches "#00aabb". Two
        // palettes with the same primary would therefore both show as active.
        val activa = colorPrimarioCertHex.equals(hexPrim, ignoreCase = true)
        val colP = parsearColorHex(hexPrim)
        val colO = parsearColorHex(hexOsc)

        // Clip comes before background so the fill is rounded. Clickable comes before padding so
        // the padded area is also tappable.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(colorTarjeta)
                .border(
                    width = if (activa) 2.dp else 1.dp,
                    color = if (activa) turquesa else colorBorde,
                    shape = RoundedCornerShape(12.dp)
                )
                .clickable { CertificadoAplicarColoresAccion(hexPrim, hexOsc, settings, colorPrimarioCertHexDelegate, colorOscuroCertHexDelegate)() }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.size(22.dp).clip(CircleShape).background(colP))
                Box(modifier = Modifier.size(22.dp).clip(CircleShape).background(colO))
            }
            Spacer(modifier = Modifier.height(6.dp))
            // The name takes the same turquoise as the border while the card is active.
            Text(
                text       = nombrePaleta,
                color      = if (activa) turquesa else colorTexto,
                fontSize   = 9.5.sp,
                fontFamily = pantonBlackCaps
            )
        }
    }
}
