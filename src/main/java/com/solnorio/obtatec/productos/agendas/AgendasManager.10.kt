package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.renderizarTextoPantonPng
import kotlin.random.Random

class AgendasManager {

    /**
     * Appends to the receiver list in place and never removes existing elements. An unlisted
     * pattern type adds nothing.
     */
    fun MutableList<ElementoVisual>.inyectarPatronDoodles(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda
    ) {
        // Si no hay paths cargados, no hay doodles que renderizar
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" } ?: return
        // Falls back to path1 so the alternating patterns still work when only one path is set.
        val path2 = cfg.draw2Path?.takeIf { it.isNotBlank() && it != "null" } ?: path1

        val w = lienzo.ancho
        val h = lienzo.alto

        when (cfg.tipoPatron) {
            TipoPatronDoodle.ESCASO -> {
                // The fixed seed makes the layout identical on every render. Adding, removing or
                // reordering any rng call below changes every value drawn after it.
                val rng = Random(88)
                val pasoX = 96f
                val pasoY = 110f
                var fila = 0
                var y = 36f
                // Rows stay 36 in from the top and bottom. With h = 842, rows fall at y = 36, 146,
                // … 696, which is 7 rows, because 806 is not below 806.
                while (y < h - 36f) {
                    // Odd rows start half a step later (36 + 48 = 84), which staggers the grid.
                    var x = if (fila % 2 == 0) 36f else 36f + pasoX / 2f
                    while (x < w - 36f) {
                        val usarDraw1 = rng.nextBoolean()
                        val p = if (usarDraw1) path1 else path2
                        val col = if (usarDraw1) cfg.colorDraw1Hex else cfg.colorDraw2Hex

                        val tamano = rng.nextDouble(20.0, 26.0).toFloat()
                        val rot = rng.nextDouble(-35.0, 35.0).toFloat()
                        val opac = rng.nextDouble(0.08, 0.13).toFloat()

                        add(
                            ElementoVisual.DoodleVector(
                                x, y, tamano, tamano, p, 1000, 1000, col, opac, rot
                            )
                        )
                        x += pasoX
                    }
                    fila++
                    y += pasoY
                }
            }
            TipoPatronDoodle.FILAS_ALTERNAS -> {
                // Filas horizontales completas, alternando path1 y path2
                val pasoX = 42f
                val pasoY = 44f
                val tamano = 22f
                var fila = 0
                var y = 22f
                while (y < h - 22f) {
                    val esFila1 = fila % 2 == 0
                    val p = if (esFila1) path1 else path2
                    val col = if (esFila1) cfg.colorDraw1Hex else cfg.colorDraw2Hex
                    val rot = if (esFila1) 12f else -12f
                    var x = 20f
                    while (x < w - 20f) {
                        add(
                            ElementoVisual.DoodleVector(
                                x, y, tamano, tamano, p, 1000, 1000, col, 0.10f, rot
                            )
                        )
                        x += pasoX
                    }
                    fila++
                    y += pasoY
                }
            }
            TipoPatronDoodle.COLUMNAS_ALTERNAS -> {
                // Columnas verticales completas, alternando path1 y path2
                val pasoX = 44f
                val pasoY = 42f
                val tamano = 22f
                var colIdx = 0
                var x = 20f
                while (x < w - 20f) {
                    val esCol1 = colIdx % 2 == 0
                    val p = if (esCol1) path1 else path2
                    val col = if (esCol1) cfg.colorDraw1Hex else cfg.colorDraw2Hex
                    val rot = if (esCol1) -15f else 15f
                    var y = 22f
                    while (y < h - 22f) {
                        add(
                            ElementoVisual.DoodleVector(
                                x, y, tamano, tamano, p, 1000, 1000, col, 0.10f, rot
                            )
                        )
                        y += pasoY
                    }
                    colIdx++
                    x += pasoX
                }
            }
            TipoPatronDoodle.ZIGZAG_ALTERNO -> {
                // Alternancia aleatoria con jitter
                val rng = Random(42)
                val pasoX = 48f
                val pasoY = 44f
                var alternarFila = false
                var y = 24f
                while (y < h - 24f) {
                    // Alternate rows are offset by 24, which is half of pasoX.
                    var x = if (alternarFila) 22f + pasoX / 2f else 22f
                    while (x < w - 24f) {
                        val usarDraw1 = rng.nextBoolean()
                        val pathElegido = if (usarDraw1) path1 else path2
                        val colorElegido = if (usarDraw1) cfg.colorDraw1Hex else cfg.colorDraw2Hex
                        val escalaTamano = rng.nextDouble(22.0, 32.0).toFloat()
                        val rotacion = rng.nextDouble(-55.0, 55.0).toFloat()
                        val jitterX = rng.nextDouble(-4.0, 4.0).toFloat()
                        val jitterY = rng.nextDouble(-3.0, 3.0).toFloat()
                        val opacidadDoodle = rng.nextDouble(0.07, 0.13).toFloat()
                        add(
                            ElementoVisual.DoodleVector(
                                x + jitterX, y + jitterY,
                                escalaTamano, escalaTamano,
                                pathElegido, 1000, 1000,
                                colorElegido, opacidadDoodle,
                                rotacion
                            )
                        )
                        x += pasoX
                    }
                    alternarFila = !alternarFila
                    y += pasoY
                }
            }
            TipoPatronDoodle.MARCO_PERIMETRAL -> {
                // Doodles solo en los 4 bordes: top, bottom, left, right
                val m = cfg.margenHoja  // margen interior como guía
                val step = 32f
                // Each step draws two rotations in a fixed order (top/left, then bottom/right).
                // Changing that order reshuffles every rotation in the frame.
                val rng = Random(101)
                // Bordes superior e inferior
                var curX = m
                // The loop stops 14 short of the right margin so the last 15-wide doodle does not
                // run past it.
                while (curX <= w - m - 14f) {
                    val rot1 = rng.nextDouble(-20.0, 20.0).toFloat()
                    val rot2 = rng.nextDouble(-20.0, 20.0).toFloat()
                    // The top doodle sits 18 above the margin and the bottom one 4 below h - m, so
                    // the frame lies outside the margin area.
                    add(ElementoVisual.DoodleVector(curX, m - 18f, 15f, 15f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.22f, rot1))
                    add(ElementoVisual.DoodleVector(curX, h - m + 4f, 15f, 15f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.22f, rot2))
                    curX += step
                }
                // Lados izquierdo y derecho
                var curY = m
                while (curY <= h - m - 14f) {
                    val rot1 = rng.nextDouble(-20.0, 20.0).toFloat()
                    val rot2 = rng.nextDouble(-20.0, 20.0).toFloat()
                    add(ElementoVisual.DoodleVector(m - 18f, curY, 15f, 15f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.22f, rot1))
                    add(ElementoVisual.DoodleVector(w - m + 4f, curY, 15f, 15f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.22f, rot2))
                    curY += step
                }
            }
            TipoPatronDoodle.ESQUINAS_OPUESTAS -> {
                // Solo 4 doodles: dos en la esquina superior izquierda y dos en la
                // inferior derecha, alternando path1 y path2
                add(ElementoVisual.DoodleVector(16f, 16f, 26f, 26f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.18f, -25f))
                // The corner positions are fixed offsets and do not depend on margenHoja.
                add(ElementoVisual.DoodleVector(46f, 18f, 18f, 18f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.14f, 30f))
                add(ElementoVisual.DoodleVector(w - 44f, h - 44f, 26f, 26f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.18f, 20f))
                add(ElementoVisual.DoodleVector(w - 68f, h - 34f, 18f, 18f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.14f, -35f))
            }
            else -> {}
        }
    }

    // =========================================================================
    // CONSTRUCTOR DE LA PORTADA
    // =========================================================================

    fun construirPortada(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        titulo: String,
        subtituloNivel: String,
        docente: String,
        institucion: String,
        anioEscolar: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto

        // A background image replaces the fill, the doodles and the generative shapes. The title,
        // year, footer and logo are still added on top.
        val tieneImagenFondo = !cfg.imagenFondoBase64.isNullOrBlank()
        if (tieneImagenFondo) {
            // Imagen que cubre toda la hoja
            el.add(ElementoVisual.Imagen(0f, 0f, w, h, cfg.imagenFondoBase64!!, 0f, true))
        } else {
            // 1. Fondo principal suave
            el.add(
                ElementoVisual.Rectangulo(
                    0f, 0f, w, h, cfg.colorFondoSuaveHex, 0f, null, 0f, 0f,
                    false, true
                )
            )

            // Added after the fill and before the generative shapes, so in list order the doodles
            // sit between them.
            el.inyectarPatronDoodles(lienzo, cfg)

            // 3. Elementos generativos de Portada
            val textoTituloNormalizado = if (titulo.isBlank()) "AGENDA" else titulo.uppercase()
            // The seed depends only on the two colors and the normalized title, so the same inputs
            // give the same composition. The values are widened to Long before multiplying, so the
            // sum cannot overflow.
            val semillaPortada = (cfg.colorPrimarioHex.hashCode().toLong() * 31L) +
                    (cfg.colorSecundarioHex.hashCode().toLong() * 17L) +
                    textoTituloNormalizado.hashCode().toLong()

            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    inyectarComposicionGenerativaCirculos(el, lienzo, cfg, semillaPortada)
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    inyectarComposicionGenerativaPoligonos(el, lienzo, cfg, semillaPortada)
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    // The escudo composition takes no seed.
                    inyectarComposicionGenerativaEscudo(el, lienzo, cfg)
                }
            }
        }

        // 4. Resolución de color de texto en portada
        // Si el modo es POLIGONOS, el texto es blanco por defecto
        val colorTextoPortada = if (cfg.colorTextoPortadaHex.isBlank()) {
            // An empty colorTextoPortadaHex means white for POLIGONOS_MODERNOS and dark slate for
            // every other type.
            if (cfg.tipoFondoPortada == TipoFondoPortada.POLIGONOS_MODERNOS) "#FFFFFF" else "#1E293B"
        } else {
            cfg.colorTextoPortadaHex
        }

        // 5. Renderizado del Título, Año y Pie de Página (PNG con fuente Panton Black Caps si está disponible)
        val textoTitulo = if (titulo.isBlank()) "AGENDA" else titulo.uppercase()
        val anchoTitulo = w - 60f
        val altoTitulo = 54f
        val xTitulo = 30f
        // The title sits at 11% of the height. With h = 842, that is y ≈ 92.6.
        val yTitulo = h * 0.11f

        // Bytes de la fuente del título
        val bytesFuenteTitulo = obtenerBytesFuenteTitulo(cfg)

        // Texto rasterizado a PNG con la fuente del título
        val base64Titulo = if (bytesFuenteTitulo != null) {
            renderizarTextoPantonPng(textoTitulo, anchoTitulo, altoTitulo, 40f, colorTextoPortada, bytesFuenteTitulo)
        } else null

        // Falls back to a plain text block when there are no font bytes or the rasterized result
        // is null or blank.
        if (!base64Titulo.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xTitulo, yTitulo, anchoTitulo, altoTitulo, base64Titulo, 0f, true))
        } else {
            // Texto plano si no se pudo rasterizar
            el.add(
                ElementoVisual.BloqueTexto(
                    xTitulo, yTitulo, anchoTitulo, altoTitulo, textoTitulo, 40f,
                    colorTextoPortada, true, TextAlign.Center, "Panton Black Caps"
                )
            )
        }

        // Renderizado del Año Escolar debajo del título con fuente Panton Black Caps
        val yAnio = yTitulo + altoTitulo + 4f
        val altoAnio = 22f
        val textoAnio = if (anioEscolar.isBlank()) "2026-2027" else anioEscolar

        val base64Anio = if (bytesFuenteTitulo != null) {
            renderizarTextoPantonPng(textoAnio, anchoTitulo, altoAnio, 16f, colorTextoPortada, bytesFuenteTitulo)
        } else null

        // Uses the same fallback as the title, driven by the same font bytes.
        if (!base64Anio.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xTitulo, yAnio, anchoTitulo, altoAnio, base64Anio, 0f, true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xTitulo, yAnio, anchoTitulo, altoAnio, textoAnio, 16f,
                    colorTextoPortada, true, TextAlign.Center, "Panton Black Caps"
                )
            )
        }

        // Pie de página inferior: "HECHO EN VENEZUELA" justificado al centro y logo de LOUSM alineado a la derecha
        val footerY = h - 34f
        el.add(
            ElementoVisual.BloqueTexto(
                24f, footerY, w - 48f, 14f, "HECHO EN VENEZUELA", 8f,
                cfg.colorTextoGrisHex, true, TextAlign.Center, "Panton Black Caps"
            )
        )

        // Logotipo LOUSM en la esquina inferior derecha (16 x 20)
        val anchoLogo = 16f
        val altoLogo = 20f
        // The logo is placed 18 from the right edge and 16 from the bottom, at 0.4 opacity.
        el.add(
            ElementoVisual.IconoLousm(w - anchoLogo - 18f, h - altoLogo - 16f, anchoLogo, altoLogo, cfg.colorPrimarioHex, 0.4f, true)
        )

        // The cover is labelled "Portada" instead of a page number.
        return PaginaAgenda(numeroPagina = "Portada", elementos = el)
    }

}
