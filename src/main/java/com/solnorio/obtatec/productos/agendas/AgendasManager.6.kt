package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.renderizarTextoPantonPng

object AgendasManager {

    fun construirEfemerides(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        anioEscolar: String
    ): List<PaginaAgenda> {
        val paginas = mutableListOf<PaginaAgenda>()
        val w = lienzo.ancho
        val h = lienzo.alto
        // Columns sit 10pt inside the sheet margin. Example: w 600, margin 20 gives m 30, wUtil
        // 540 and colW 265, and the second column starts at 305.
        val m = cfg.margenHoja + 10f
        val wUtil = w - (m * 2f)
        val draw1Path = cfg.draw1Path
        // The literal text "null" counts as no path, the same as null or blank.
        val path1 = if (!draw1Path.isNullOrBlank() && draw1Path != "null") draw1Path else null
        val tieneDoodles = path1 != null && path1.isNotBlank()

        val colGap = 10f
        // Two columns plus one gap fill wUtil exactly.
        val colW = (wUtil - colGap) / 2f

        // Entries are taken in map iteration order, six per page.
        val bloquesPaginas = efemeridesEscolares.entries.toList().chunked(6)

        bloquesPaginas.forEachIndexed { paginaIdx, seisMeses ->
            val el = mutableListOf<ElementoVisual>()
            el.agregarMarcoYPie(lienzo, cfg, "EFEMÉRIDES ESCOLARES • PÁG. ${paginaIdx + 1} DE 2")

            val centroX = w / 2f
            val yBase = cfg.margenHoja + 12f

            // Título principal dinámico y centrado equilibrado en proporción
            val wTop = 200f
            val hTop = 18f
            // A null or blank image falls back to a text block in the same box, font and color.
            val base64Top = generarImagenTituloEspecial("EFEMÉRIDES", wTop, hTop, 13f, "#1E293B", cfg)

            if (!base64Top.isNullOrBlank()) {
                el.add(
                    ElementoVisual.Imagen(
                        xPt = centroX - (wTop / 2f),
                        yPt = yBase,
                        widthPt = wTop,
                        heightPt = hTop,
                        base64Raster = base64Top,
                        0f,
                        isFrame = true
                    )
                )
            } else {
                el.add(
                    ElementoVisual.BloqueTexto(
                        xPt = centroX - (wTop / 2f),
                        yPt = yBase,
                        widthPt = wTop,
                        heightPt = hTop,
                        texto = "EFEMÉRIDES",
                        sizePt = 13f,
                        colorHex = "#1E293B",
                        isBold = true,
                        align = TextAlign.Center,
                        customFontName = "Panton Black Caps"
                    )
                )
            }

            // Each block is stacked from the previous one's bottom, so changing a height shifts
            // everything below it.
            val yPill = yBase + hTop + 3f

            // Píldora centrada
            val wPill = 200f
            val hPill = 26f
            el.add(
                ElementoVisual.Rectangulo(
                    xPt = centroX - (wPill / 2f),
                    yPt = yPill,
                    widthPt = wPill,
                    heightPt = hPill,
                    colorHex = cfg.colorPrimarioHex,
                    radiusPt = hPill / 2f,
                    alphaFondo = 0.25f,
                    isFrame = true
                )
            )

            // Bytes de la fuente de título (Panton Black Caps) para la píldora
            val bytesTitulo = obtenerBytesFuenteTitulo(cfg)
            // The pill text is rendered as an image only when title font bytes are available.
            // Otherwise it falls back to plain text.
            val base64Pill = bytesTitulo?.let {
                renderizarTextoPantonPng("FECHAS PATRIAS", wPill, hPill, 16f, "#1E293B", it)
            }
            if (!base64Pill.isNullOrBlank()) {
                el.add(
                    ElementoVisual.Imagen(
                        xPt = centroX - (wPill / 2f),
                        yPt = yPill,
                        widthPt = wPill,
                        heightPt = hPill,
                        base64Raster = base64Pill,
                        0f,
                        isFrame = true
                    )
                )
            } else {
                el.add(
                    ElementoVisual.BloqueTexto(
                        xPt = centroX - (wPill / 2f),
                        yPt = yPill + 4f,
                        widthPt = wPill,
                        heightPt = hPill - 4f,
                        texto = "FECHAS PATRIAS",
                        sizePt = 16f,
                        colorHex = "#1E293B",
                        isBold = true,
                        align = TextAlign.Center,
                        customFontName = "Panton Black Caps"
                    )
                )
            }

            // Divisor con acento central
            val yDiv = yPill + hPill + 12f
            // The bars run from centroX-60 to -15 and from +15 to +60. That leaves a 30pt gap
            // centred on centroX for the 12pt accent.
            el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f, isFrame = true))
            el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f, isFrame = true))
            el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

            // Subtítulo con el año escolar
            val ySub = yDiv + 6f
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - 90f,
                    yPt = ySub,
                    widthPt = 180f,
                    heightPt = 11f,
                    texto = anioEscolar,
                    sizePt = 7.5f,
                    colorHex = cfg.colorTextoOscuroHex,
                    isBold = true,
                    align = TextAlign.Center
                )
            )

            val startY = ySub + 14f

            // Definir estructura proporcional de meses para columnas
            val mesesCol1 = listOf(seisMeses[0], seisMeses[2], seisMeses[4])
            val mesesCol2 = listOf(seisMeses[1], seisMeses[3], seisMeses[5])

            // Alto disponible para los ítems, descontando el espacio reservado a las cabeceras
            val hDisponible = h - startY - cfg.margenHoja - 10f

            val totalItemsCol1 = mesesCol1.sumOf { it.value.size }
            val totalItemsCol2 = mesesCol2.sumOf { it.value.size }

            // Derivar paso entre de las filas según el máximo de elementos calculables
            val totalItemsMax = maxOf(totalItemsCol1, totalItemsCol2)

            // This fixed 66pt reservation does not depend on how many months or items there are.
            val espacioCabeceras = 66f
            val altoLibreItems = hDisponible - espacioCabeceras

            // Limitar el paso de línea y el tamaño de fuente a rangos legibles
            val pasoLinea = (altoLibreItems / totalItemsMax.toFloat()).coerceIn(7.8f, 10.2f)
            // Since the step is clamped to 7.8..10.2, this product falls in 5.46..7.14. The lower
            // bound 6 applies to steps under about 8.57, and the upper bound 8 is never reached.
            val tamFuenteItem = (pasoLinea * 0.7f).coerceIn(6f, 8f)

            // Dibujar ambas columnas
            compilarColumna(startY, pasoLinea, cfg, el, colW, tamFuenteItem, mesesCol1, m, 0)
            compilarColumna(startY, pasoLinea, cfg, el, colW, tamFuenteItem, mesesCol2, m + colW + colGap, 1)

            paginas.add(PaginaAgenda("Efemérides (Pág. ${paginaIdx + 1})", el))
        }
        return paginas
    }

    // ──────────────────────────────────────────────────────────────────────
    // HORARIO DE CLASES
    // ──────────────────────────────────────────────────────────────────────

    fun construirHorario(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        // Orientation only changes the top offset here. The table always keeps 10 rows.
        val esHorizontal = w > h

        el.agregarMarcoYPie(lienzo, cfg, "HORARIO DE CLASES Y ACTIVIDADES")

        val draw1Path = cfg.draw1Path
        val path1 = if (!draw1Path.isNullOrBlank() && draw1Path != "null") draw1Path else null
        val tieneDoodles = path1 != null && path1.isNotBlank()

        val centroX = w / 2f
        val yBase = if (esHorizontal) m + 8f else m + 12f

        // Título principal HORARIO
        val wTop = 180f
        val hTop = 18f
        val base64Top = generarImagenTituloEspecial("HORARIO", wTop, hTop, 13f, "#1E293B", cfg)
        if (!base64Top.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                xPt = centroX - wTop / 2f, yPt = yBase, widthPt = wTop, heightPt = hTop,
                base64Raster = base64Top, 0f, isFrame = true
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                xPt = centroX - wTop / 2f, yPt = yBase, widthPt = wTop, heightPt = hTop,
                texto = "HORARIO", sizePt = 13f, colorHex = "#1E293B", isBold = true,
                align = TextAlign.Center, customFontName = "Panton Black Caps"
            ))
        }

        val yPill = yBase + hTop + 3f

        // Píldora "DE CLASES"
        val wPill = 180f
        val hPill = 26f
        el.add(ElementoVisual.Rectangulo(
            xPt = centroX - wPill / 2f, yPt = yPill, widthPt = wPill, heightPt = hPill,
            colorHex = cfg.colorPrimarioHex, radiusPt = hPill / 2f, alphaFondo = 0.25f, isFrame = true
        ))
        val base64Pill = generarImagenTituloEspecial("DE CLASES", wPill, hPill, 17f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                xPt = centroX - wPill / 2f, yPt = yPill, widthPt = wPill, heightPt = hPill,
                base64Raster = base64Pill, 0f, isFrame = true
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                xPt = centroX - wPill / 2f, yPt = yPill + 4f, widthPt = wPill, heightPt = hPill - 4f,
                texto = "DE CLASES", sizePt = 17f, colorHex = "#1E293B", isBold = true,
                align = TextAlign.Center, customFontName = "Panton Black Caps"
            ))
        }

        // Divisor
        val yDiv = yPill + hPill + 12f
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f, isFrame = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f, isFrame = true))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        val ySub = yDiv + 6f
        el.add(ElementoVisual.BloqueTexto(
            xPt = centroX - 100f, yPt = ySub, widthPt = 200f, heightPt = 11f,
            texto = "PLANIFICACIÓN SEMANAL DE ACTIVIDADES", sizePt = 7.5f,
            colorHex = cfg.colorTextoOscuroHex, isBold = true, align = TextAlign.Center
        ))

        // ── Tabla ─────────────────────────────────────────────────────────
        val tableStartY = ySub + 14f
        val mTabla = m + 10f
        val wTabla = w - 2 * mTabla
        val hDisp = h - tableStartY - m - 10f

        val filas = 10
        val altoCab = 22f
        // Example: portrait, h 842, m 20. tableStartY comes out at 111 and hDisp at 701, so each
        // row is (701 - 22) / 10 = 67.9pt.
        val altoFila = (hDisp - altoCab) / filas

        // The fractions sum to 1.0 (0.16 + 5 * 0.168).
        val pairs = listOf(
            Pair("HORA", 0.16F),
            Pair("LUNES", 0.168F),
            Pair("MARTES", 0.168F),
            Pair("MIÉRCOLES", 0.168F),
            Pair("JUEVES", 0.168F),
            Pair("VIERNES", 0.168F)
        )

        el.dibujarTabla(mTabla, tableStartY, wTabla, altoCab, altoFila, filas, pairs, cfg)

        return PaginaAgenda("Horario", el)
    }

    // ──────────────────────────────────────────────────────────────────────
    // CALENDARIO DE CUMPLEAÑOS (12 meses en grilla 4×3 o 3×4 según orientación)
    // ──────────────────────────────────────────────────────────────────────

    fun construirCumpleanos(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val esHorizontal = w > h
        val m = cfg.margenHoja

        el.agregarMarcoYPie(lienzo, cfg, "CALENDARIO DE CUMPLEAÑOS")

        val draw1Path = cfg.draw1Path
        val path1 = if (!draw1Path.isNullOrBlank() && draw1Path != "null") draw1Path else null
        val draw2Path = cfg.draw2Path
        // path2 falls back to path1, so it is null only when path1 is.
        val path2 = if (!draw2Path.isNullOrBlank() && draw2Path != "null") draw2Path else path1
        val tieneDoodles = path1 != null && path1.isNotBlank()

        val centroX = w / 2f
        val yBase = if (esHorizontal) m + 8f else m + 12f

        // Título "CUMPLEAÑOS"
        val wPill = if (esHorizontal) 190f else 220f
        val hPill = if (esHorizontal) 26f else 30f
        val tamPill = if (esHorizontal) 17f else 19f

        el.add(ElementoVisual.Rectangulo(
            xPt = centroX - wPill / 2f, yPt = yBase, widthPt = wPill, heightPt = hPill,
            colorHex = cfg.colorPrimarioHex, radiusPt = hPill / 2f, alphaFondo = 0.25f, isFrame = true
        ))
        val base64Cumple = generarImagenTituloEspecial("CUMPLEAÑOS", wPill, hPill, tamPill, "#1E293B", cfg)
        if (!base64Cumple.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                xPt = centroX - wPill / 2f, yPt = yBase, widthPt = wPill, heightPt = hPill,
                base64Raster = base64Cumple, 0f, isFrame = true
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                xPt = centroX - wPill / 2f, yPt = yBase + 4f, widthPt = wPill, heightPt = hPill - 4f,
                texto = "CUMPLEAÑOS", sizePt = tamPill, colorHex = "#1E293B", isBold = true,
                align = TextAlign.Center, customFontName = "Panton Black Caps"
            ))
        }

        // Divisor
        val yDiv = yBase + hPill + 8f
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f, isFrame = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f, isFrame = true))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        // ── Grilla de recuadros de meses ─────────────────────────────────
        val mesesNombres = listOf(
            "ENERO", "FEBRERO", "MARZO", "ABRIL",
            "MAYO", "JUNIO", "JULIO", "AGOSTO",
            "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"
        )

        val yInicioGrid = yDiv + 10f
        val xInicioGrid = m + 8f
        val wUtil = w - 2 * xInicioGrid
        val hDisponible = h - yInicioGrid - m - 8f
        // Both layouts give 12 cells, one per month, so idx / cols always stays below rows.
        val cols = if (esHorizontal) 4 else 3
        val rows = if (esHorizontal) 3 else 4
        val gapX = 8f
        val gapY = 8f

        // Example: landscape, w 842, margin 20 gives xInicioGrid 28 and wUtil 786. cardW is then
        // (786 - 3*8) / 4 = 190.5.
        val cardW = (wUtil - gapX * (cols - 1)) / cols
        val cardH = (hDisponible - gapY * (rows - 1)) / rows
        val pautaLinea = 14f

        mesesNombres.forEachIndexed { idx, mesNombre ->
            val c = idx % cols
            val r = idx / cols
            val cardX = xInicioGrid + c * (cardW + gapX)
            val cardY = yInicioGrid + r * (cardH + gapY)

            // Header colors alternate in a checkerboard, so neighbours never share a color.
            val esPar = (c + r) % 2 == 0
            val colHeader = if (esPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex

            // Marco de la tarjeta con redondeado fijo para las tarjetas mensuales
            el.add(ElementoVisual.Rectangulo(
                xPt = cardX, yPt = cardY, widthPt = cardW, heightPt = cardH,
                colorHex = "#FFFFFF", radiusPt = 8f, borderHex = cfg.colorLineaHex,
                borderSizePt = 0.8f, isFrame = true
            ))

            // Franja de encabezado de mes
            val hHeaderMes = 16f
            // The strip is inset 3pt inside the card and uses a smaller radius than the card's
            // 8pt.
            el.add(ElementoVisual.Rectangulo(
                xPt = cardX + 3f, yPt = cardY + 3f, widthPt = cardW - 6f, heightPt = hHeaderMes,
                colorHex = colHeader, radiusPt = 6f, isFrame = true
            ))

            // Texto del nombre del mes
            el.add(ElementoVisual.BloqueTexto(
                xPt = cardX + 4f, yPt = cardY + 4.5f, widthPt = cardW - 8f, heightPt = 12f,
                texto = mesNombre, sizePt = 7f, colorHex = "#FFFFFF",
                isBold = true, align = TextAlign.Center, customFontName = "Panton Black Caps"
            ))

            // Doodle adicional decorativo translúcido en algunas celdas
            if (tieneDoodles && idx % 2 == 0) {
                // Only even indexes reach here. Multiples of four use path1, while 2, 6 and 10 use
                // path2. tieneDoodles ensures path1 is non-null, so the assertion holds.
                val pDoodle = if (idx % 4 == 0) path1!! else (path2 ?: path1!!)
                el.add(ElementoVisual.DoodleVector(
                    xPt = cardX + cardW - 17f, yPt = cardY + cardH - 17f,
                    widthPt = 13f, heightPt = 13f,
                    svgPath = pDoodle, viewportWidth = 1000, viewportHeight = 1000,
                    colorHex = cfg.colorDraw2Hex, alphaOpacidad = 0.20f, rotacionGrados = 15f
                ))
            }

            // Líneas de pauta con un pequeño cajón a la izquierda
            var yLinea = cardY + hHeaderMes + 6f + pautaLinea
            while (yLinea <= cardY + cardH - 4f) {
                // The small box spans the 7pt just above each line and ends on it.
                el.add(ElementoVisual.Rectangulo(
                    xPt = cardX + 6f, yPt = yLinea - 7f, widthPt = 12f, heightPt = 7f,
                    colorHex = colHeader, radiusPt = 2f, alphaFondo = 0.18f, isFrame = true
                ))
                // The line starts at 22pt, after the 6pt inset, the 12pt box and a 4pt gap. Its
                // width leaves a 6pt right inset.
                el.add(ElementoVisual.Rectangulo(
                    xPt = cardX + 22f, yPt = yLinea, widthPt = cardW - 28f, heightPt = 0.5f,
                    colorHex = cfg.colorLineaHex
                ))
                yLinea += pautaLinea
            }
        }

        return PaginaAgenda("Cumpleaños", el)
    }

}
