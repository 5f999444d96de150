/*
 * Draws two decorative backgrounds as DrawScope extensions: a grid of flat-topped hexagons tiled
 * over the whole canvas, and a fixed set of translucent blob shapes placed at fractions of the
 * canvas size. Both read the current size on every call and rebuild their Paths, so they follow
 * resizes without stored state. The blob function passes each shape's center, radius and factor
 * array to crearPathLavaBlob, then fills and/or strokes the returned Path, fill first so the
 * outline sits on top.
 */
package com.solnorio.obtatec

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// --- DIBUJO DE FONDO HEXAGONAL INFINITO ---
private fun DrawScope.dibujarFondoHexagonos(
    colorRelleno: Color,
    colorTrazo: Color
) {
    // The distance from center to vertex, in pixels; at density 2 it is 100px, the value used in
    // the examples below.
    val radio = 50.dp.toPx() // Tamaño de cada hexágono individual
    // With a vertex at angle 0 (flat top and bottom), a hexagon is radio·√3 tall and 2·radio wide,
    // e.g. 173.2px by 200px.
    val alturaHex = radio * sqrt(3f)
    val anchoHex = radio * 2f

    // Calculamos cuántas columnas y filas necesitamos para cubrir todo el lienzo
    val columnas = (size.width / (anchoHex * 0.75f)).toInt() + 2
    // Columns advance by 0.75 of the width (1.5·radio) so neighbours interlock; on 1080×2400 that
    // gives 1080/150 → 7 + 2 = 9 columns and 2400/173.2 → 13 + 2 = 15 rows.
    val filas = (size.height / alturaHex).toInt() + 2

    // Both ranges start at -1 and include the upper bound, so partial cells past every edge are
    // drawn, e.g. 11 columns from -1 through 9.
    for (fila in -1..filas) {
        for (col in -1..columnas) {
            // Ajustamos la posición de la celda
            val xCentro = col * anchoHex * 0.75f
            // Odd columns drop half a height; in Kotlin -1 % 2 is -1, which is nonzero, so column
            // -1 is shifted like the other odd columns.
            val yCentro = fila * alturaHex + if (col % 2 != 0) alturaHex / 2f else 0f

            val hexPath = Path()
            for (i in 0 until 6) {
                // Cada vértice está a 60 grados del anterior
                val anguloBase = i * (PI / 3)
                // Angles step by 60° from 0, so vertex 0 is (xCentro + radio, yCentro) and vertex
                // 3 lies opposite it on the left.
                val x = xCentro + radio * cos(anguloBase).toFloat()
                val y = yCentro + radio * sin(anguloBase).toFloat()

                if (i == 0) hexPath.moveTo(x, y) else hexPath.lineTo(x, y)
            }
            hexPath.close()

            // Relleno sutil en uno de cada tres hexágonos
            if ((fila + col) % 3 == 0) {
                // Negative index sums such as -3 also leave remainder 0 and are filled, while -1
                // and -2 are not.
                drawPath(hexPath, colorRelleno)
            }
            // Dibujamos el borde del hexágono
            drawPath(hexPath, colorTrazo, style = Stroke(width = 1.5f))

            // Líneas tenues desde el centro hasta cada vértice
            for (i in 0 until 6) {
                // Recomputes the Path's six vertices to draw spokes at 30% of the stroke colour's
                // own alpha; these widths, like the 1.5 border, are raw pixels, not dp.
                val anguloBase = i * (PI / 3)
                val x = xCentro + radio * cos(anguloBase).toFloat()
                val y = yCentro + radio * sin(anguloBase).toFloat()
                drawLine(
                    color = colorTrazo.copy(alpha = colorTrazo.alpha * 0.3f),
                    start = Offset(xCentro, yCentro),
                    end = Offset(x, y),
                    strokeWidth = 1f
                )
            }
        }
    }
}

// --- DIBUJO DE GOTAS FLUIDAS DE LAVA (ESTILO FERROFLUIDO NEÓN) ---
private fun DrawScope.dibujarBurbujas(
    colorAcentoFuerte: Color,
    colorAcento: Color,
    colorTrazoFluido: Color,
    colorSecundario: Color
) {
    val w = size.width
    val h = size.height

    // --- 1. GOTA FLUIDA PRINCIPAL SUPERIOR DERECHA ---
    val centroGota1 = Offset(w * 0.88f, h * 0.14f)
    // Follows the larger side: on 1080×2400 it is 2400·0.22 = 528px, while blob 2 and the small
    // blobs use fixed dp radii.
    val radioGota1 = w.coerceAtLeast(h) * 0.22f
    val variacionesGota1 = floatArrayOf(1.22f, 0.82f, 1.15f, 0.78f, 1.28f, 0.88f)
    val pathGota1 = crearPathLavaBlob(centroGota1, radioGota1, variacionesGota1)

    // Cristal difuminado del interior (con gradiente radial para dar profundidad)
    val brushCristal1 = Brush.radialGradient(
        colors = listOf(colorAcentoFuerte, colorAcento.copy(alpha = 0.01f)),
        center = centroGota1,
        radius = radioGota1 * 1.3f
    )
    // Fades from colorAcentoFuerte at the center to colorAcento at alpha 0.01 at 1.3× the radius
    // (686.4px in the example).
    drawPath(pathGota1, brushCristal1)
    
    // Borde de neón fino y elegante
    drawPath(pathGota1, colorTrazoFluido, style = Stroke(width = 1.2.dp.toPx()))

    // Halo ligero alrededor de la gota
    val variacionesGota1Halo = floatArrayOf(1.18f, 0.88f, 1.12f, 0.84f, 1.22f, 0.92f)
    // Same center, 1.22× radius (644.16px in the example) and its own factors; only stroked, at
    // 45% of the stroke colour's alpha.
    val pathHaloGota1 = crearPathLavaBlob(centroGota1, radioGota1 * 1.22f, variacionesGota1Halo)
    drawPath(pathHaloGota1, colorTrazoFluido.copy(alpha = colorTrazoFluido.alpha * 0.45f), style = Stroke(width = 1.dp.toPx()))


    // --- 2. GOTA FLUIDA CENTRAL IZQUIERDA ---
    val centroGota2 = Offset(w * 0.08f, h * 0.42f)
    val radioGota2 = 95.dp.toPx()
    val variacionesGota2 = floatArrayOf(0.85f, 1.35f, 0.9f, 1.4f, 0.75f, 1.2f, 0.8f, 1.3f)
    val pathGota2 = crearPathLavaBlob(centroGota2, radioGota2, variacionesGota2)

    val brushCristal2 = Brush.radialGradient(
        colors = listOf(colorAcento, Color.Transparent),
        center = centroGota2,
        radius = radioGota2 * 1.4f
    )
    drawPath(pathGota2, brushCristal2)
    // These stroke alphas scale the incoming alpha (70% here, 50% for blob 3), whereas the small
    // blobs below set absolute alphas.
    drawPath(pathGota2, colorTrazoFluido.copy(alpha = colorTrazoFluido.alpha * 0.7f), style = Stroke(width = 1.5.dp.toPx()))


    // --- 3. GOTA FLUIDA INFERIOR DERECHA ---
    val centroGota3 = Offset(w * 0.82f, h * 0.82f)
    val radioGota3 = w.coerceAtLeast(h) * 0.18f
    val variacionesGota3 = floatArrayOf(1.15f, 0.9f, 1.25f, 0.85f, 1.18f, 0.92f)
    val pathGota3 = crearPathLavaBlob(centroGota3, radioGota3, variacionesGota3)

    val brushCristal3 = Brush.radialGradient(
        colors = listOf(colorAcento, Color.Transparent),
        center = centroGota3,
        radius = radioGota3 * 1.2f
    )
    drawPath(pathGota3, brushCristal3)
    drawPath(pathGota3, colorTrazoFluido.copy(alpha = colorTrazoFluido.alpha * 0.5f), style = Stroke(width = 1.dp.toPx()))


    // --- 4. GOTAS FLUIDAS PEQUEÑAS FLOTANTES ---
    // Gota pequeña 1 (superior izquierda)
    val centroGotaPequena1 = Offset(w * 0.22f, h * 0.16f)
    val radioGotaPequena1 = 26.dp.toPx()
    val variacionesGotaPequena1 = floatArrayOf(1.2f, 0.85f, 1.1f, 0.9f, 1.15f)
    val pathGotaPequena1 = crearPathLavaBlob(centroGotaPequena1, radioGotaPequena1, variacionesGotaPequena1)
    // Filled with colorSecundario as given, then outlined at a fixed alpha of 0.05.
    drawPath(pathGotaPequena1, colorSecundario)
    drawPath(pathGotaPequena1, colorTrazoFluido.copy(alpha = 0.05f), style = Stroke(width = 1.dp.toPx()))

    // Gota pequeña 2 (centro derecha)
    val centroGotaPequena2 = Offset(w * 0.76f, h * 0.52f)
    val radioGotaPequena2 = 32.dp.toPx()
    val variacionesGotaPequena2 = floatArrayOf(0.9f, 1.25f, 0.85f, 1.2f, 0.95f)
    val pathGotaPequena2 = crearPathLavaBlob(centroGotaPequena2, radioGotaPequena2, variacionesGotaPequena2)
    drawPath(pathGotaPequena2, colorAcento.copy(alpha = 0.035f))

    // Gota pequeña 3 (inferior izquierda)
    val centroGotaPequena3 = Offset(w * 0.18f, h * 0.72f)
    val radioGotaPequena3 = 22.dp.toPx()
    val variacionesGotaPequena3 = floatArrayOf(1.15f, 0.88f, 1.22f, 0.82f)
    val pathGotaPequena3 = crearPathLavaBlob(centroGotaPequena3, radioGotaPequena3, variacionesGotaPequena3)
    // Outline only, while small blob 2 is fill only.
    drawPath(pathGotaPequena3, colorTrazoFluido.copy(alpha = 0.06f), style = Stroke(width = 1.dp.toPx()))
}
