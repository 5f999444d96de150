/*
 * Lets the user mix a custom opaque color from red, green and blue sliders and hand it back as a
 * hex string. The caller owns all state: three MutableState<Float> channels and a Boolean flag are
 * passed in, and the sliders write into the channels directly. Each write recomposes the body,
 * which rebuilds the preview circle and the "#RRGGBB" readout from the current channel values.
 * Tapping the apply button sends that same hex string to onColorChange and then sets the flag to
 * false.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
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

import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.estiloPantonLight

// Custom color creator: RGB sliders, live preview with hex readout, and the apply button.
@Composable
private fun ColorCreatorContent(
    colorFondo: Color, colorBorde: Color, turquesa: Color, pantonBlackCaps: androidx.compose.ui.text.font.FontFamily,
    colorTexto: Color, onColorChange: (String) -> Unit,
    customR: MutableState<Float>, customG: MutableState<Float>, customB: MutableState<Float>,
    mostrarSelectorColorCustom: MutableState<Boolean>,
) {
    // The outer card clips to the rounded shape before painting the background, so the fill
    // follows the same 20.dp corners as the border.
    Box(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(colorFondo)
            .border(1.dp, colorBorde, RoundedCornerShape(20.dp))
            .padding(24.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "CREAR COLOR",
                color = turquesa,
                fontSize = 14.sp,
                fontFamily = pantonBlackCaps
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Preview del color en tiempo real
            val colorResultante = Color(
                red = customR.value.toInt() / 255f,
                green = customG.value.toInt() / 255f,
                blue = customB.value.toInt() / 255f,
                alpha = 1f
            )

            // Hex del color resultante
            val hexResultante = "#" +
                customR.value.toInt().toString(16).padStart(2, '0').uppercase() +
                customG.value.toInt().toString(16).padStart(2, '0').uppercase() +
                customB.value.toInt().toString(16).padStart(2, '0').uppercase()

            // The shadow is applied before the clip so it is drawn outside the circle rather than
            // cut off by it. The fill uses each channel truncated to an integer, so a slider at
            // 127.6 shows 127/255f ≈ 0.498, matching the hex text exactly.
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .shadow(8.dp, CircleShape)
                    .clip(CircleShape)
                    .background(colorResultante)
                    .border(2.dp, colorBorde, CircleShape)
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Each channel is truncated, written in base 16, padded to two digits and upper-cased.
            // For example, 10 gives "A", which is padded to "0A", and 255 gives "FF". The result
            // always has six digits because the sliders limit each channel to 0..255.
            Text(
                text = hexResultante,
                color = colorTexto,
                fontSize = 14.sp,
                style = estiloPantonLight
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Slider Rojo
            Text("Rojo", modifier = Modifier.align(Alignment.Start), color = ColoresLousm.rojo.copy(alpha = 0.8f), fontSize = 11.sp, fontFamily = pantonBlackCaps)
            // The raw float from the slider is stored without rounding, and rounding happens only
            // when the value is read. The thumb therefore moves smoothly while the preview and hex
            // move in whole steps.
            Slider(
                value = customR.value,
                onValueChange = { customR.value = it },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(thumbColor = ColoresLousm.rojo, activeTrackColor = ColoresLousm.rojo.copy(alpha = 0.5f))
            )

            // Slider Verde
            Text("Verde", modifier = Modifier.align(Alignment.Start), color = Color.Green.copy(alpha = 0.8f), fontSize = 11.sp, fontFamily = pantonBlackCaps)
            // This works the same way as the red slider, writing to customG on every drag.
            Slider(
                value = customG.value,
                onValueChange = { customG.value = it },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(thumbColor = Color.Green, activeTrackColor = Color.Green.copy(alpha = 0.5f))
            )

            // Slider Azul
            Text("Azul", modifier = Modifier.align(Alignment.Start), color = Color.Blue.copy(alpha = 0.8f), fontSize = 11.sp, fontFamily = pantonBlackCaps)
            // This works the same way as the red slider, writing to customB on every drag.
            Slider(
                value = customB.value,
                onValueChange = { customB.value = it },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(thumbColor = Color.Blue, activeTrackColor = Color.Blue.copy(alpha = 0.5f))
            )

            Spacer(modifier = Modifier.height(32.dp))

            // RoundedCornerShape(50) means 50 percent corners, which gives a pill shape. Because
            // clickable comes before padding, the whole padded area responds to taps.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .background(turquesa)
                    .clickable {
                        // The hex string was computed in this composition, so it reflects the
                        // slider positions the user sees at the moment of the tap.
                        onColorChange(hexResultante)
                        // Only the flag is reset here. The channel states keep their values, so
                        // the next time the creator is shown it starts from the last mix.
                        mostrarSelectorColorCustom.value = false
                    }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "APLICAR COLOR",
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontFamily = pantonBlackCaps
                )
            }
        }
    }
}
