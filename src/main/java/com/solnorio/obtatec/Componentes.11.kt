/*
 * Provides Compose building blocks for a themed screen: a parser that turns a benefit line with an
 * optional icon tag into an ItemBeneficioInfo, a modal dialog that edits a colour through three
 * RGB sliders and returns it as a hex string, and two full-screen Canvas backgrounds of faint
 * shapes. The dialog reads colorInicialHex once per value, keeps three slider states, and reports
 * the result only when the apply button is pressed. Each background builds its own seeded Random
 * inside the draw block, so the same canvas size always gets the same pattern. The backgrounds
 * share no state with each other or with the dialog.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Splits an optional leading tag from the text of a benefit line and picks the matching kind of
 * icon. Example: "  $icon_d_star   Free shipping " is trimmed, split into "$icon_d_star" and "Free
 * shipping", and gives the key "star" for resolverMaterialIcon.
 */
fun parsearBeneficio(raw: String): ItemBeneficioInfo {
    val textoTrim = raw.trim()
    // Lines without the tag prefix are returned as trimmed plain text with no icon.
    if (!textoTrim.startsWith("\$icon_")) {
        return ItemBeneficioInfo(textoTrim)
    }

    // Dividir por el primer bloque de espacios
    val partes = Regex("\\s+").split(textoTrim, limit = 2)
    // limit = 2 keeps any later spaces inside the text. A tag with nothing after it gives an empty
    // text.
    val etiqueta = partes.getOrNull(0) ?: ""
    val textoLimpio = partes.getOrNull(1) ?: ""

    // A line such as "$icon_x hello" starts with "$icon_" but matches neither branch, so the whole
    // trimmed string, tag included, becomes the text.
    return when {
        // "$icon_d_" keys go to resolverMaterialIcon and fill iconoVector.
        etiqueta.startsWith("\$icon_d_") -> {
            val key = etiqueta.removePrefix("\$icon_d_")
            val vector = resolverMaterialIcon(key)
            ItemBeneficioInfo(texto = textoLimpio, iconoVector = vector)
        }
        // "$icon_ic_" keys go to resolverDrawableResource and fill iconoDrawable.
        etiqueta.startsWith("\$icon_ic_") -> {
            val key = etiqueta.removePrefix("\$icon_ic_")
            val drawable = resolverDrawableResource(key)
            ItemBeneficioInfo(texto = textoLimpio, iconoDrawable = drawable)
        }
        else -> ItemBeneficioInfo(textoTrim)
    }
}

/**
 * Shows nothing while mostrar is false. When shown, it edits a colour with sliders from 0 to 255
 * and passes "#RRGGBB" to onColorAplicado.
 */
@Composable
fun ModalSelectorColorRGB(
    mostrar: Boolean,
    colorInicialHex: String,
    colorFondo: Color,
    colorTexto: Color,
    colorBorde: Color,
    turquesa: Color,
    pantonBlackCaps: FontFamily,
    onDismiss: () -> Unit,
    onColorAplicado: (String) -> Unit
) {
    // Returning before the remember calls drops the slider states while the dialog is hidden, so
    // every reopening starts again from colorInicialHex.
    if (!mostrar) return

    // Parsear el color actual a RGB usando remember
    val rgbInicial = androidx.compose.runtime.remember(colorInicialHex) {
        // Only exactly six hex digits after an optional '#' are parsed. For "#FF8000" the result
        // is (255, 128, 0). Any other length falls back to (0, 168, 132). A single pair that fails
        // to parse gets that channel's fallback value.
        val cleanHex = colorInicialHex.removePrefix("#").trim()
        if (cleanHex.length == 6) {
            val r = cleanHex.substring(0, 2).toIntOrNull(16)?.toFloat() ?: 0f
            val g = cleanHex.substring(2, 4).toIntOrNull(16)?.toFloat() ?: 168f
            val b = cleanHex.substring(4, 6).toIntOrNull(16)?.toFloat() ?: 132f
            Triple(r, g, b)
        } else {
            Triple(0f, 168f, 132f)
        }
    }

    // These states are keyed on colorInicialHex, so a new initial colour while the dialog is open
    // resets all three sliders.
    val customRState = androidx.compose.runtime.remember(colorInicialHex) { androidx.compose.runtime.mutableStateOf(rgbInicial.first) }
    val customGState = androidx.compose.runtime.remember(colorInicialHex) { androidx.compose.runtime.mutableStateOf(rgbInicial.second) }
    val customBState = androidx.compose.runtime.remember(colorInicialHex) { androidx.compose.runtime.mutableStateOf(rgbInicial.third) }

    // Tapping outside the dialog or pressing back calls onDismiss, the same as CANCELAR.
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorFondo, RoundedCornerShape(16.dp))
                .border(1.dp, colorBorde, RoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "TRUEWIN COLOR CUSTOM (RGB)",
                color = turquesa,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontFamily = pantonBlackCaps, 
                    fontWeight = FontWeight.Black, 
                    letterSpacing = 1.sp
                )
            )

            // 1. Rojo (R)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("R", color = Color(0xFFF44336), style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, fontFamily = pantonBlackCaps), modifier = Modifier.width(16.dp))
                    // The slider gives fractional values. Both the number label and the output cut
                    // them to an Int, so 127.9 shows and is applied as 127.
                    Slider(value = customRState.value, onValueChange = { customRState.value = it }, valueRange = 0f..255f, modifier = Modifier.weight(1f), colors = SliderDefaults.colors(thumbColor = Color(0xFFF44336), activeTrackColor = Color(0xFFF44336)))
                    Text("${customRState.value.toInt()}", color = colorTexto, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps), modifier = Modifier.width(40.dp))
                }
            }

            // 2. Verde (G)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("G", color = Color(0xFF4CAF50), style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, fontFamily = pantonBlackCaps), modifier = Modifier.width(16.dp))
                    Slider(value = customGState.value, onValueChange = { customGState.value = it }, valueRange = 0f..255f, modifier = Modifier.weight(1f), colors = SliderDefaults.colors(thumbColor = Color(0xFF4CAF50), activeTrackColor = Color(0xFF4CAF50)))
                    Text("${customGState.value.toInt()}", color = colorTexto, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps), modifier = Modifier.width(40.dp))
                }
            }

            // 3. Azul (B)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("B", color = Color(0xFF2196F3), style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, fontFamily = pantonBlackCaps), modifier = Modifier.width(16.dp))
                    Slider(value = customBState.value, onValueChange = { customBState.value = it }, valueRange = 0f..255f, modifier = Modifier.weight(1f), colors = SliderDefaults.colors(thumbColor = Color(0xFF2196F3), activeTrackColor = Color(0xFF2196F3)))
                    Text("${customBState.value.toInt()}", color = colorTexto, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps), modifier = Modifier.width(40.dp))
                }
            }

            // Previsualizador Premium en Vivo
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("PREVISTA", color = colorTexto, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, fontFamily = pantonBlackCaps))
                // The preview uses the same truncated integers divided by 255f, so the swatch
                // matches the hex string that APLICAR will send.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(
                            androidx.compose.ui.graphics.Color(
                                customRState.value.toInt() / 255f,
                                customGState.value.toInt() / 255f,
                                customBState.value.toInt() / 255f
                            ), 
                            RoundedCornerShape(8.dp)
                        )
                        .border(1.dp, colorBorde, RoundedCornerShape(8.dp))
                )
            }

            // Botonera de Ejecución
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f).height(44.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    border = androidx.compose.foundation.BorderStroke(1.dp, colorBorde),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("CANCELAR", color = colorTexto, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, fontFamily = pantonBlackCaps))
                }

                // Each channel becomes two upper-case hex digits. 10 gives "a", padded to "0A",
                // and 255 gives "FF". This handler does not call onDismiss itself.
                Button(
                    onClick = {
                        onColorAplicado("#${customRState.value.toInt().toString(16).padStart(2, '0').uppercase()}${customGState.value.toInt().toString(16).padStart(2, '0').uppercase()}${customBState.value.toInt().toString(16).padStart(2, '0').uppercase()}")
                    },
                    modifier = Modifier.weight(1f).height(44.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = turquesa),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("APLICAR", color = androidx.compose.ui.graphics.Color.Black, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, fontFamily = pantonBlackCaps))
                }
            }
        }
    }
}

/**
 * Fills the screen with the background colour and a grid of faint, randomly shaped polygons. In
 * dark mode it uses white with very low alpha, and in light mode black.
 */
@Composable
fun FondoChatPoligonal(
    esOscuro: Boolean,
    colorFondo: Color
) {
    // Colores sutiles con poca opacidad para no distraer del chat
    val colorTrazo = if (esOscuro) Color.White.copy(alpha = 0.015f) else Color.Black.copy(alpha = 0.02f)
    val colorRelleno = if (esOscuro) Color.White.copy(alpha = 0.005f) else Color.Black.copy(alpha = 0.01f)

    // The Random is created inside the draw block with a fixed seed. Every redraw at the same size
    // then repeats the same sequence and the shapes do not jump.
    Canvas(modifier = Modifier.fillMaxSize().background(colorFondo)) {
        val w = size.width
        val h = size.height
        val random = kotlin.random.Random(402782345)

        // Builds a closed polygon of 4 to 7 vertices evenly spaced around (cx, cy), turned by a
        // random offset of 0 to 8 radians. It fills the polygon first and strokes it afterwards,
        // so the outline stays on top.
        fun dibujarFigura(cx: Float, cy: Float, radio: Float) {
            val vertices = random.nextInt(4, 8) // Entre 4 y 7 vértices
            val rotacion = random.nextFloat() * 8f
            val puntos = mutableListOf<androidx.compose.ui.geometry.Offset>()
            for (v in 0 until vertices) {
                // Vertex v sits at angle v/vertices of a full turn plus the rotation. With 4
                // vertices and no rotation, the points land at 0, 90, 180 and 270 degrees.
                val angulo = (v.toFloat() / vertices.toFloat()) * 2 * kotlin.math.PI.toFloat() + rotacion
                puntos.add(androidx.compose.ui.geometry.Offset(cx + radio * kotlin.math.cos(angulo), cy + radio * kotlin.math.sin(angulo)))
            }
            val path = androidx.compose.ui.graphics.Path().apply {
                moveTo(puntos[0].x, puntos[0].y)
                for (i in 1 until puntos.size) lineTo(puntos[i].x, puntos[i].y)
                close()
            }
            drawPath(path = path, color = colorRelleno) // Relleno muy transparente
            drawPath(path = path, color = colorTrazo, style = Stroke(width = 0.8f)) // Borde sutil
        }

        // Cells start 100 px from the top-left edge and repeat every 180 px. A width of 500 gives
        // columns at 100, 280 and 460.
        var fy = 100f
        while (fy < h) {
            var fx = 100f
            while (fx < w) {
                // About 88% of the cells get a shape. A skipped cell draws no further random
                // numbers, so the pattern that follows depends on which cells were skipped and on
                // the canvas size.
                if (random.nextFloat() > 0.12f) {
                    // The centre is moved up to 15 px in each direction, and the radius falls
                    // between 50 and 100 px.
                    dibujarFigura(
                        cx = fx + random.nextFloat() * 30f - 15f,
                        cy = fy + random.nextFloat() * 30f - 15f,
                        radio = random.nextFloat() * 50f + 50f
                    )
                }
                fx += 180f
            }
            fy += 180f
        }
    }
}

/**
 * Paints 20 irregular bubbles in turquoise and neutral tones over the background colour. Their
 * positions are fixed by a seeded Random and scaled to the canvas size.
 */
@Composable
fun FondoPrincipalBurbujas(
    esOscuro: Boolean,
    colorFondo: Color,
    colorTurquesa: Color = ColoresLousm.turquesa
) {
    // Colores suaves con opacidad reducida, el doble en modo claro
    val alphaBase = if (esOscuro) 1f else 2f
    // In light mode each alpha is doubled, so the strong accent goes from 0.08 to 0.16.
    val colorAcento = colorTurquesa.copy(alpha = 0.045f * alphaBase)
    val colorAcentoFuerte = colorTurquesa.copy(alpha = 0.08f * alphaBase)
    val colorSecundario = (if (esOscuro) Color.White else Color.Black).copy(alpha = 0.015f * alphaBase)
    val colorTrazoFluido = colorTurquesa.copy(alpha = 0.06f * alphaBase)

    Canvas(modifier = Modifier.fillMaxSize().background(colorFondo)) {
        val w = size.width
        val h = size.height
        // A fixed seed, rebuilt on every draw, keeps the bubbles in the same place across
        // recompositions at the same size.
        val random = kotlin.random.Random(2025)

        // Traces 12 points around the centre. Each point's radius is moved randomly by up to 15%,
        // which gives a wobbly blob instead of a circle.
        fun dibujarBurbujaFluida(cx: Float, cy: Float, radio: Float, tipo: Int) {
            val path = androidx.compose.ui.graphics.Path()
            val puntos = 12
            val variation = radio * 0.15f // Variación suave para generar la forma de burbuja chorreada líquida

            // The first point only moves outward, by 0 to 15%, while the other points move both
            // ways. With radius 100, the first point lies between 100 and 115 and the others
            // between 85 and 115.
            path.moveTo(cx + radio + random.nextFloat() * variation, cy)
            for (i in 1 until puntos) {
                val distRad = 2 * kotlin.math.PI.toFloat() * (i.toFloat() / puntos.toFloat())
                val rAmorphous = radio + (random.nextFloat() * variation * 2f - variation)
                path.lineTo(cx + rAmorphous * kotlin.math.cos(distRad), cy + rAmorphous * kotlin.math.sin(distRad))
            }
            path.close()
            
            // Type 0 gets a strong fill, an accent stroke and a white highlight moved toward the
            // top-left. Type 1 gets only a neutral fill. Any other type gets an accent fill with a
            // fine turquoise stroke.
            when (tipo) {
                0 -> {
                    drawPath(path, color = colorAcentoFuerte)
                    drawPath(path, color = colorAcento, style = Stroke(width = 2.5f))
                    // Brillo interno (efecto plástico 3D)
                    drawCircle(color = Color.White.copy(alpha = 0.04f), radius = radio * 0.55f, center = androidx.compose.ui.geometry.Offset(cx - radio * 0.15f, cy - radio * 0.15f))
                }
                1 -> drawPath(path, color = colorSecundario)
                else -> {
                    drawPath(path, color = colorAcento)
                    drawPath(path, color = colorTrazoFluido, style = Stroke(width = 1.5f))
                }
            }
        }

        // Generación procedimental de 20 burbujas en coordenadas fijas sin movimiento
        repeat(20) { i ->
            val cx = random.nextFloat() * w
            val cy = random.nextFloat() * h
            // Radii run from 40 to 180 px, and centres can land anywhere on the canvas, so bubbles
            // may be cut off at the edges.
            val radio = random.nextFloat() * 140f + 40f
            // i % 3 cycles the types 0, 1, 2 in turn, so the 20 bubbles split into 7, 7 and 6.
            val tipo = i % 3
            dibujarBurbujaFluida(cx, cy, radio, tipo)
        }
    }
}
