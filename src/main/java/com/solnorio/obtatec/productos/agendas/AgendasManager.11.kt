package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    /**
     * REGISTRO DE EVALUACIÓN CONTINUA (LITERALES)
     */
    fun construirRegistroEvaluacion(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        
        agregarMarcoYPie(elementos, lienzo, cfg, "REGISTRO DE EVALUACIÓN CONTINUA (LITERALES)")
        
        // The value returned by the header call is where the first element below the header
        // starts.
        var currentY = agregarCabeceraModulo(elementos, lienzo, cfg, "REGISTRO DE EVALUACIÓN", "")
        val margin = cfg.margenHoja + 8f
        val tableW = lienzo.ancho - (margin * 2f)
        
        // Banner de datos del momento / sección
        elementos.add(ElementoVisual.Rectangulo(
            x = margin, y = currentY, width = tableW, height = 20f,
            colorHex = "#FFFFFF", cornerRadiusR = 6f, strokeHex = cfg.colorPrimarioHex, strokeWidthPt = 1f,
            hasFill = true
        ))
        elementos.add(ElementoVisual.BloqueTexto(
            x = margin + 8f, y = currentY + 4f, width = tableW - 16f, height = 12f,
            text = "MOMENTO / LAPSO: ______    PROYECTO: ___________________________    SECCIÓN: ______",
            sizePoint = 7.5f, colorHex = cfg.colorTextoOscuroHex, bold = true
        ))
        // This skips the 20-tall banner plus a 4 gap.
        currentY += 24f
        
        // Tabla Dinámica
        val availableH = lienzo.alto - currentY - cfg.margenHoja - 10f
        val filas = 40
        val altoCab = 18f
        // Each of the 40 rows gets an equal share of the height left after the header. For
        // example, if availableH is 700, each row is (700 - 18) / 40 = 17.05 tall. Changing filas
        // therefore resizes every row instead of overflowing the page.
        val altoFila = (availableH - altoCab) / filas
        
        // The width fractions add up to exactly 1.0 (0.05 + 0.35 + 5 × 0.08 + 0.10 + 0.10). Keep
        // that total when changing any column.
        val columnas = listOf(
            "N°" to 0.05f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.35f,
            "IND. 1" to 0.08f,
            "IND. 2" to 0.08f,
            "IND. 3" to 0.08f,
            "IND. 4" to 0.08f,
            "IND. 5" to 0.08f,
            "LITERAL" to 0.10f,
            "OBS." to 0.10f
        )
        
        // One label per row, from "01" to "40". padStart only pads to two digits, so a count above
        // 99 would give three-digit labels.
        val numeracion = (1..filas).map { it.toString().padStart(2, '0') }
        
        dibujarTabla(
            el = elementos,
            x = margin, y = currentY, w = tableW,
            altoCab = altoCab, altoFila = altoFila, filas = filas,
            columnas = columnas, cfg = cfg, datos = numeracion
        )
        
        return PaginaAgenda("Registro de Evaluación", elementos)
    }

    /**
     * ESTADÍSTICA GENERAL DE PRIMARIA
     * Los títulos se insertan como imágenes con tipografía Panton Black Caps, o como texto si no se generan.
     */
    fun construirEstadisticasPrimaria(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        anioEscolar: String
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja
        // A square page counts as portrait because the comparison is strict.
        val isHorizontal = ancho > alto
        
        // Marco y Pie de página técnicos
        agregarMarcoYPie(elementos, lienzo, cfg, "ESTADÍSTICA GENERAL DE PRIMARIA • $anioEscolar")
        
        // Ruta del dibujo decorativo, solo si es válida
        val draw1Path = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !draw1Path.isNullOrBlank()
        
        // Margen superior del título según orientación
        val marginHeader = if (isHorizontal) 8f else 12f
        val cursorSY = margen + marginHeader
        val centerX = ancho / 2f
        
        // ----------------------------------------------------
        // BANDA SUPERIOR CON LOS TÍTULOS
        // ----------------------------------------------------
        val imgWidthEst = 180f
        val imgHeightEst = 18f
        val y2 = cursorSY
        
        // IMAGEN: "RESUMEN"
        val b64Res = generarImagenTituloEspecial("RESUMEN", imgWidthEst, imgHeightEst, 13f, "#1E293B", cfg)
        // If the title image cannot be produced (null or blank), the same box is filled with plain
        // text, so the layout below never shifts.
        if (!b64Res.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(
                x = centerX - imgWidthEst / 2f, y = y2,
                width = imgWidthEst, height = imgHeightEst,
                base64 = b64Res,
                strokeWidthPt = 0f, containContain = true
            ))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(
                x = centerX - imgWidthEst / 2f, y = y2, width = imgWidthEst, height = imgHeightEst,
                text = "RESUMEN", sizePoint = 13f, colorHex = "#1E293B", bold = true,
                align = TextAlign.Center, fontFamily = "Panton Black Caps"
            ))
        }
        
        // The pill sits 3 below the title image.
        val y3 = y2 + imgHeightEst + 3f
        
        // Nube de color (Pill)
        val pillW = 175f
        val pillH = 25f
        elementos.add(ElementoVisual.Rectangulo(
            x = centerX - pillW / 2f, y = y3, width = pillW, height = pillH,
            colorHex = cfg.colorPrimarioHex, cornerRadiusR = pillH / 2f, hasFill = true, colorOpacity = 0.25f
        ))
        
        val b64Estad = generarImagenTituloEspecial("ESTADÍSTICO", pillW, pillH, 17f, "#1E293B", cfg)
        if (!b64Estad.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(
                x = centerX - pillW / 2f, y = y3,
                width = pillW, height = pillH,
                base64 = b64Estad,
                strokeWidthPt = 0f, containContain = true
            ))
        } else {
            // The text fallback moves down 4 and loses 4 of height so the text sits inside the
            // pill instead of on its top edge.
            elementos.add(ElementoVisual.BloqueTexto(
                x = centerX - pillW / 2f, y = y3 + 4f, width = pillW, height = pillH - 4f,
                text = "ESTADÍSTICO", sizePoint = 17f, colorHex = "#1E293B", bold = true,
                align = TextAlign.Center, fontFamily = "Panton Black Caps"
            ))
        }
        
        // ----------------------------------------------------
        // LÍNEA DIVISORIA ROTA (ROTA EN EL CENTRO)
        // ----------------------------------------------------
        val yLineaDiv = y3 + pillH + 12f
        val lineW = 45f
        val gapW = 30f
        
        // The two 45-wide segments leave a 30-wide gap centred on centerX. The left one spans
        // centerX - 60 to centerX - 15, and the right one spans centerX + 15 to centerX + 60. The
        // accent is drawn in that gap.
        elementos.add(ElementoVisual.Rectangulo(
            x = centerX - (gapW/2f) - lineW, y = yLineaDiv, width = lineW, height = 1.2f,
            colorHex = "#1E293B", cornerRadiusR = 1f, hasFill = true
        ))
        elementos.add(ElementoVisual.Rectangulo(
            x = centerX + (gapW/2f), y = yLineaDiv, width = lineW, height = 1.2f,
            colorHex = "#1E293B", cornerRadiusR = 1f, hasFill = true
        ))
        
        // Inyectar acento cromático central
        inyectarAcentoDivisor(elementos, centerX, yLineaDiv, 12f, cfg.colorSecundarioHex, cfg)
        
        val ySub = yLineaDiv + 6f
        elementos.add(ElementoVisual.BloqueTexto(
            x = centerX - 80f, y = ySub, width = 160f, height = 11f,
            text = anioEscolar, sizePoint = 7.5f, colorHex = cfg.colorTextoOscuroHex, bold = true, align = TextAlign.Center
        ))
        
        // The table starts 14 below the year text, which is its 11 of height plus a 3 gap.
        var tableY = ySub + 14f
        val tableX = margen + 8f
        // The side inset is equal on both sides, so the table width is the page width minus twice
        // tableX.
        val tableW = ancho - (tableX * 2f)
        
        // Tabla de Matrícula y Asistencia
        val meses = listOf("Septiembre", "Octubre", "Noviembre", "Diciembre", "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio")
        
        // The fractions total 1.0 (0.22 + 6 × 0.13).
        val columnsStats = listOf(
            "MES ESCOLAR" to 0.22f,
            "MATRÍCULA (V)" to 0.13f,
            "MATRÍCULA (H)" to 0.13f,
            "TOTAL MAT." to 0.13f,
            "INGRESOS" to 0.13f,
            "EGRESOS" to 0.13f,
            "% ASISTENCIA" to 0.13f
        )
        dibujarTabla(elementos, tableX, tableY, tableW, 22f, 19f, meses.size, columnsStats, cfg, meses)
        
        // This advance has to mirror the header height, row height and row count passed above.
        // With 11 months it is 22 + 11 × 19 + 12 = 243, so it must be changed together with that
        // call.
        tableY += 22f + (meses.size * 19f) + 12f
        
        // Sección "RESUMEN DE RENDIMIENTO POR LITERALES:"
        elementos.add(ElementoVisual.Rectangulo(
            x = tableX, y = tableY, width = 260f, height = 17f,
            colorHex = cfg.colorPrimarioHex, cornerRadiusR = 7f
        ))
        elementos.add(ElementoVisual.BloqueTexto(
            x = tableX + 8f, y = tableY + 3f, width = 244f, height = 12f,
            text = "RESUMEN DE RENDIMIENTO POR LITERALES:", sizePoint = 7.5f, colorHex = cfg.colorTextoPrincipalHex, bold = true
        ))
        
        // This skips the 17-tall banner plus a 5 gap.
        tableY += 22f
        // The fractions total 1.0 (0.20 + 5 × 0.13 + 0.15).
        val columnsLiterales = listOf(
            "MOMENTO" to 0.20f,
            "LITERAL A" to 0.13f,
            "LITERAL B" to 0.13f,
            "LITERAL C" to 0.13f,
            "LITERAL D" to 0.13f,
            "LITERAL E" to 0.13f,
            "TOTAL" to 0.15f
        )
        val dataMomentos = listOf("I Momento", "II Momento", "III Momento")
        dibujarTabla(elementos, tableX, tableY, tableW, 20f, 20f, dataMomentos.size, columnsLiterales, cfg, dataMomentos)
        
        return PaginaAgenda("Estadísticas", elementos)
    }
    
    // ========================================================================
    // Programación Semanal (Líneas / Cuadrícula)
    // ========================================================================
    fun construirProgramacionSemanal(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        copiaNum: Int
    ): List<PaginaAgenda> {
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val isHorizontal = ancho > alto
        
        val tamBoton = 50f
        val gridMarginBase = tamBoton
        
        val daysLabels = listOf("LUNES", "MARTES", "MIÉRCOLES", "JUEVES", "VIERNES")
        val dayColors = listOf(
            cfg.colorSecundarioHex,
            cfg.colorPrimarioHex,
            cfg.colorDraw2Hex,
            cfg.colorPrimarioHex,
            cfg.colorSecundarioHex
        )
        
        // The grid starts at 124 in landscape and 160 in portrait, and it always ends 55 above the
        // bottom edge.
        val startYTab = if (isHorizontal) tamBoton + 74f else tamBoton + 110f
        val endYTab = alto - gridMarginBase - 5f
        val totalTablaH = endYTab - startYTab
        
        // --------------------------------------------------------------------------
        // PÁGINA 1: AGENDA DE LÍNEAS
        // --------------------------------------------------------------------------
        val elemP1 = mutableListOf<ElementoVisual>()
        dibujarCabeceraYFondo(lienzo, cfg, copiaNum, tamBoton, ancho, alto, isHorizontal, elemP1, true, false)
        
        val startXLineas = gridMarginBase + 5f
        val endXLineas = ancho - (gridMarginBase + 5f)
        // There are five equal bands, one per weekday. daysLabels and dayColors are indexed by the
        // loop variable, so both lists need at least five entries.
        val rowHeightL = totalTablaH / 5f
        
        for (i in 0 until 5) {
            val rTop = startYTab + (i * rowHeightL)
            
            // Etiqueta del día con cajita sutil
            elemP1.add(ElementoVisual.Rectangulo(
                x = startXLineas, y = rTop + 8f, width = 75f, height = 22f,
                colorHex = dayColors[i], cornerRadiusR = 6f, colorOpacity = 0.45f, hasFill = true
            ))
            elemP1.add(ElementoVisual.BloqueTexto(
                x = startXLineas, y = rTop + 12f, width = 75f, height = 15f,
                text = daysLabels[i], sizePoint = 8.5f, colorHex = "#1E293B",
                bold = true, align = TextAlign.Center
            ))
            
            // Líneas de escritura para apuntes diarios
            val numLineas = if (isHorizontal) 4 else 5
            // The band is split into numLineas + 1 gaps so no line touches the band edges. For a
            // 100-tall band with 5 lines, the gap is 16.67 and the lines fall at about 16.7, 33.3,
            // 50, 66.7 and 83.3.
            val interLineGap = rowHeightL / (numLineas + 1).toFloat()
            for (l in 1..numLineas) {
                val lineY = rTop + (l * interLineGap)
                elemP1.add(ElementoVisual.Rectangulo(
                    x = startXLineas + 90f, y = lineY,
                    width = endXLineas - (startXLineas + 90f), height = 0.6f,
                    colorHex = cfg.colorLineaHex
                ))
            }
        }
        
        // --------------------------------------------------------------------------
        // PÁGINA 2: AGENDA DE CUADRÍCULA HORARIA
        // --------------------------------------------------------------------------
        val elemP2 = mutableListOf<ElementoVisual>()
        dibujarCabeceraYFondo(lienzo, cfg, copiaNum, tamBoton, ancho, alto, isHorizontal, elemP2, false, true)
        
        val startXGrid = gridMarginBase + 2f
        val endXGrid = ancho - (gridMarginBase + 2f)
        val totalGridW = endXGrid - startXGrid
        val timeColW = 58f
        // The session column keeps a fixed 58, and the rest is shared by the five days. For a
        // 600-wide page the grid runs from 52 to 548, so each day column is (496 - 58) / 5 = 87.6
        // wide.
        val dayColGridW = (totalGridW - timeColW) / 5f
        
        val numSes = 5
        val headerH = 24f
        val bodyH = totalTablaH - headerH
        val rowHeightGrid = bodyH / numSes.toFloat()
        
        // Cabecera de la Cuadrícula
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid + 1f, y = startYTab, width = timeColW - 3f, height = headerH - 3f,
            colorHex = "#E2E8F0", cornerRadiusR = 5f, colorOpacity = 0.85f, hasFill = true
        ))
        elemP2.add(ElementoVisual.BloqueTexto(
            x = startXGrid, y = startYTab + 6f, width = timeColW, height = 12f,
            text = "SESIONES", sizePoint = 7.5f, colorHex = "#1E293B", bold = true, align = TextAlign.Center
        ))
        
        for (d in 0 until 5) {
            val dColX = startXGrid + timeColW + (d * dayColGridW)
            elemP2.add(ElementoVisual.Rectangulo(
                x = dColX + 2f, y = startYTab, width = dayColGridW - 4f, height = headerH - 3f,
                colorHex = dayColors[d], cornerRadiusR = 5f, colorOpacity = 0.45f, hasFill = true
            ))
            elemP2.add(ElementoVisual.BloqueTexto(
                x = dColX + 2f, y = startYTab + 6f, width = dayColGridW - 4f, height = 12f,
                text = daysLabels[d], sizePoint = 7.5f, colorHex = "#1E293B", bold = true, align = TextAlign.Center
            ))
        }
        
        // Filas de sesiones
        for (s in 0 until numSes) {
            // Rows start below the header. Each row draws only its top rule, so the closing rule
            // after the loop is needed to shut the last row.
            val sRowY = startYTab + headerH + (s * rowHeightGrid)
            elemP2.add(ElementoVisual.BloqueTexto(
                x = startXGrid, y = sRowY + (rowHeightGrid / 2f) - 6f, width = timeColW, height = 12f,
                text = (s + 1).toString(), sizePoint = 9f, colorHex = "#1E293B", bold = true, align = TextAlign.Center
            ))
            
            elemP2.add(ElementoVisual.Rectangulo(
                x = startXGrid, y = sRowY, width = totalGridW, height = 0.6f,
                colorHex = cfg.colorLineaHex
            ))
        }
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid, y = startYTab + headerH + bodyH,
            width = totalGridW, height = 0.6f, colorHex = cfg.colorLineaHex
        ))
        
        // Columnas verticales de la Cuadrícula
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid, y = startYTab, width = 0.8f,
            height = headerH + bodyH, colorHex = cfg.colorLineaHex
        ))
        // These inner dividers span only the body, below the header. The header boxes are inset by
        // 2 on each side, so they need no divider. The first divider also separates the session
        // column.
        for (d in 0 until 5) {
            val vLineX = startXGrid + timeColW + (d * dayColGridW)
            elemP2.add(ElementoVisual.Rectangulo(
                x = vLineX, y = startYTab + headerH, width = 0.6f,
                height = bodyH, colorHex = cfg.colorLineaHex
            ))
        }
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid + totalGridW, y = startYTab, width = 0.8f,
            height = headerH + bodyH, colorHex = cfg.colorLineaHex
        ))
        
        return listOf(
            PaginaAgenda("Semana $copiaNum - Líneas", elemP1),
            PaginaAgenda("Semana $copiaNum - Cuadrícula", elemP2)
        )
    }

}
