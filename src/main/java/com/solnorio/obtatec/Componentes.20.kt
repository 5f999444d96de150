/*
 * Edits a colour through three caller-owned MutableState<Float> channels, one per RGB component,
 * which each Slider writes on every drag. The states are read during composition, so each change
 * recomposes this content and recomputes both the preview Color and the "#RRGGBB" string from the
 * truncated, clamped channel values. The apply button hands the current hex string to
 * onColorAplicado and then calls onDismiss, in that order.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * Body of the colour selector dialog: title, colour preview, hex readout,
 * the three RGB sliders and the apply button.
 */

@Composable
private fun ModalSelectorColorRGBContent(
    colorFondo: Color, colorBorde: Color, turquesa: Color,
    pantonBlackCaps: FontFamily, colorTexto: Color,
    customR: MutableState<Float>, customG: MutableState<Float>,
    customB: MutableState<Float>,
    onColorAplicado: (String) -> Unit, onDismiss: () -> Unit
) {
    // The same 20.dp rounded shape is used for both clip and border, so the background and the
    // outline line up. Padding comes last, so it insets the content inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(colorFondo)
            .border(1.dp, colorBorde, RoundedCornerShape(20.dp))
            .padding(22.dp)
    ) {
        // The column stacks the title, preview, sliders and button from the top and centres them.
        // Each label row uses fillMaxWidth so that SpaceBetween pushes the name and the number to
        // opposite edges.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Título
            Text(text = "SELECTOR DE COLOR", color = turquesa,
                fontSize = 14.sp, fontFamily = pantonBlackCaps)

            // Both derived values below truncate each float with toInt and clamp it to 0..255, so
            // the preview and the hex text agree. For example, a red of 200.7 becomes 200, which
            // gives a channel of 200/255f ≈ 0.784 in the Color.
            Spacer(Modifier.height(16.dp))

            // ── Preview del color resultante ──────────────────────────────────
            val colorResultante = Color(
                red = customR.value.toInt().coerceIn(0, 255) / 255f,
                green = customG.value.toInt().coerceIn(0, 255) / 255f,
                blue = customB.value.toInt().coerceIn(0, 255) / 255f,
                alpha = 1f
            )

            // Hex preview
            val hexResultante = "#${customR.value.toInt().coerceIn(0,255)
                .toString(16).padStart(2,'0').uppercase()}" +
                    "${customG.value.toInt().coerceIn(0,255)
                        .toString(16).padStart(2,'0').uppercase()}" +
                    customB.value.toInt().coerceIn(0,255)
                        .toString(16).padStart(2,'0').uppercase()

            // Círculo preview + hex juntos
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .shadow(8.dp, CircleShape)
                    .clip(CircleShape)
                    .background(colorResultante)
                    .border(2.dp, Color.White.copy(alpha = 0.5f), CircleShape)
            )
            Spacer(Modifier.height(8.dp))
            // Each channel goes through toString(16), padStart(2,'0') and uppercase, so 10 becomes
            // "a", then "0a", then "0A". With R=200, G=10 and B=255 the text reads "#C80AFF": six
            // digits and no alpha.
            Text(text = hexResultante, color = colorTexto,
                fontSize = 15.sp, fontFamily = pantonBlackCaps)

            Spacer(Modifier.height(16.dp))

            // ── Slider ROJO ───────────────────────────────────────────────────
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Rojo", color = ColoresLousm.rojo,
                    fontSize = 11.sp, fontFamily = pantonBlackCaps)
                // This number uses toInt without coerceIn, so it matches the hex and the preview
                // only while the state stays within 0..255.
                Text(
                    text = customR.value.toInt().toString(),
                    color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp
                )
            }
            // The slider writes straight into the caller's state on every change. Its 0f..255f
            // range matches the 255 divisor used to build the Color, and green and blue below
            // repeat the same pattern.
            Slider(
                value = customR.value,
                onValueChange = { customR.value = it },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(
                    thumbColor = ColoresLousm.rojo,
                    activeTrackColor = ColoresLousm.rojo.copy(alpha = 0.6f)
                )
            )

            // ── Slider VERDE ──────────────────────────────────────────────────
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween) {
                // Green and blue use literal colours for their label, thumb and track, while red
                // takes its colour from ColoresLousm.rojo.
                Text("Verde", color = Color(0xFF43A047),
                    fontSize = 11.sp, fontFamily = pantonBlackCaps)
                Text(
                    text = customG.value.toInt().toString(),
                    color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp
                )
            }
            Slider(
                value = customG.value,
                onValueChange = { customG.value = it },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(
                    thumbColor = Color(0xFF43A047),
                    activeTrackColor = Color(0xFF43A047).copy(alpha = 0.6f)
                )
            )

            // ── Slider AZUL ───────────────────────────────────────────────────
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Azul", color = Color(0xFF1E88E5),
                    fontSize = 11.sp, fontFamily = pantonBlackCaps)
                Text(
                    text = customB.value.toInt().toString(),
                    color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp
                )
            }
            Slider(
                value = customB.value,
                onValueChange = { customB.value = it },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(
                    thumbColor = Color(0xFF1E88E5),
                    activeTrackColor = Color(0xFF1E88E5).copy(alpha = 0.6f)
                )
            )

            // The button's click handler captures hexResultante from the current composition, so
            // it applies exactly the value shown in the readout, and onColorAplicado runs before
            // onDismiss.
            Spacer(Modifier.height(20.dp))

            // ── Botón aplicar ─────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(50))
                    .background(turquesa)
                    .clickable { onColorAplicado(hexResultante); onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                // The label is always black, whatever colorTexto is, and sits on the turquesa
                // background.
                Text("APLICAR COLOR", color = Color.Black,
                    fontSize = 12.sp, fontFamily = pantonBlackCaps)
            }
        }
    }
}
