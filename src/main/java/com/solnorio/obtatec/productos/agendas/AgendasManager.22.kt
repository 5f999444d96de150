package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    // ════════════════════════════════════════════════════════════════════════════
    // REGISTRO DE CALIFICACIONES (ESCALA 01 AL 20 PTS) SEGÚN MOMENTO
    // ════════════════════════════════════════════════════════════════════════════
    fun construirRegistroCalificacionesBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        momentoNumero: Int = 1,
        cantidadEvaluaciones: Int = 5, // se limita a 4, 5 o 6
        seccionInfo: AsignacionSeccionBachiller? = null
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        // Only 1 to 3 get roman numerals. Any other value is printed as decimal digits, for
        // example 4 becomes "4".
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }

        // Only whitespace is trimmed. A blank anioCurso with section "A" gives "'A'", and a blank
        // section gives "5to ''".
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""

        el.agregarMarcoYPie(lienzo, cfg, "REGISTRO DE CALIFICACIONES (ESCALA 01 AL 20) • $romano MOMENTO PEDAGÓGICO")
        var curY = el.agregarCabeceraModulo(lienzo, cfg, "CONTROL DE CALIFICACIONES • $romano MOMENTO", "ESCALA: 01 A 20 PTS")

        // Identificador del aula documental
        val m = cfg.margenHoja + 8f
        val w = lienzo.ancho - m * 2f
        val h = 19f
        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "_________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        el.add(ElementoVisual.Rectangulo(m, curY, w, h, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, esRedondeado = true))
        el.add(ElementoVisual.BloqueTexto(
            xMm = m + 8f, yMm = curY + 3.5f, anchoMm = w - 16f, altoMm = 12f, fontSizePt = 7.2f,
            texto = "ASIGNATURA: $txtAsig     •     AÑO: $txtAnio     •     SECCIÓN: $txtSecc     •     DOCENTE GUÍA: _____________",
            esNegrita = true, colorHex = cfg.colorTextoOscuroHex
        ))
        curY += h + 4f

        // Configurar columnas de la tabla de notas según el número de evaluaciones dinámicas (4, 5 o 6)
        val numEval = cantidadEvaluaciones.coerceIn(4, 6)
        val pesoEvalTotal = 0.40f // 40% para las evaluaciones en total
        // Width fractions of the table row: the fixed columns take 0.60 and the evaluation columns
        // share the other 0.40, so the row always totals 1.00. With numEval = 4 each gets 0.10,
        // with 5 each gets 0.08, and with 6 each gets about 0.067. A request for 3 evaluations
        // becomes 4, and one for 9 becomes 6.
        val pesoPorEval = pesoEvalTotal / numEval

        val columnasNotas = mutableListOf<Pair<String, Float>>()
        columnasNotas.add("N°" to 0.05f)
        columnasNotas.add("APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.34f)

        for (i in 1..numEval) {
            columnasNotas.add("EV. $i\n(__%)" to pesoPorEval)
        }

        columnasNotas.add("ACUM." to 0.07f)
        columnasNotas.add("RASG." to 0.06f)
        columnasNotas.add("DEF.\n01-20" to 0.08f)

        // Dibujar hoja de registro
        val hBarraEstadistica = 17f
        // Height left for the table after the header, the bottom margin and the summary bar, minus
        // 12 spare. With hDisp = 259, rows are (259 − 19) / 40 = 6 mm tall.
        val hDisp = lienzo.alto - curY - cfg.margenHoja - hBarraEstadistica - 12f
        val filas = 40
        val altoCab = 19f
        val altoFila = (hDisp - altoCab) / filas.toFloat()

        // Gives two-digit labels "01" to "40", one for each row.
        val numeracion = (1..filas).map { it.toString().padStart(2, '0') }
        dibujarTabla(el, m, curY, w, altoCab, altoFila, filas, columnasNotas, cfg, numeracion)

        // Moves past exactly the header plus 40 rows, then leaves a 4 mm gap. The summary bar
        // lands right under the table only while this matches the height dibujarTabla draws.
        curY += altoCab + (filas * altoFila) + 4f

        // Barra de resumen estadístico de la sección
        el.add(ElementoVisual.Rectangulo(m, curY, w, hBarraEstadistica, "#FFFFFF", 5f, cfg.colorSecundarioHex, 0.9f, esRedondeado = true))
        el.add(ElementoVisual.BloqueTexto(
            xMm = m + 8f, yMm = curY + 3f, anchoMm = w - 16f, altoMm = 11f, fontSizePt = 6.9f,
            texto = "RESUMEN DE SECCIÓN:    INSCRITOS: [ ___ ]    •    APROBADOS (10-20 PTS): [ ___ ]    •    APLAZADOS (01-09 PTS): [ ___ ]    •    PROMEDIO: [ _____ ]",
            esNegrita = true, alineacion = TextAlign.Center, colorHex = cfg.colorTextoOscuroHex
        ))

        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - $romano Mom.)" else " ($romano Mom.)"
        return PaginaAgenda("Calificaciones$sufijoPag", el)
    }

    // ════════════════════════════════════════════════════════════════════════════
    // TRABAJO DE SUPERACIÓN PEDAGÓGICA (ART. 112 RGLOE)
    // ════════════════════════════════════════════════════════════════════════════
    fun construirSuperacionPedagogica(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        momentoNumero: Int,
        seccionInfo: AsignacionSeccionBachiller?
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""

        el.agregarMarcoYPie(lienzo, cfg, "ACTA DE SUPERACIÓN PEDAGÓGICA • ARTÍCULO 112 RGLOE • $romano MOMENTO")

        // 1. Trazo personalizado (Draw 1) configurado en el diseño
        val path1 = cfg.draw1Path
        // The literal text "null" counts as no trace, the same as null or blank.
        val tieneDoodles = !path1.isNullOrBlank() && path1 != "null"

        // Encabezado principal
        val centroX = w / 2f
        val yInicioTitulo = if (esHorizontal) m + 6f else m + 10f

        // Título "SUPERACIÓN" como imagen, con texto de respaldo
        val wTituloMain = 190f
        val hTituloMain = 17f
        val base64TituloMain = generarImagenTituloEspecial("SUPERACIÓN", wTituloMain, hTituloMain, 12.5f, cfg = cfg, colorHex = "#1E293B")
        // A blank result means the title image was not produced. The same box then shows plain
        // text in the same font.
        if (base64TituloMain.isNotBlank()) {
            el.add(ElementoVisual.Imagen(centroX - (wTituloMain / 2f), yInicioTitulo, wTituloMain, hTituloMain, base64TituloMain, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - (wTituloMain / 2f), yInicioTitulo, wTituloMain, hTituloMain, "SUPERACIÓN", 12.5f, "#1E293B", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Pill textual de recuperación
        val yBarraTitulo = yInicioTitulo + hTituloMain + 3f
        val wBarraTitulo = 230f
        val hBarraTitulo = 25f
        // A corner radius of half the height gives fully rounded ends.
        el.add(ElementoVisual.Rectangulo(
            xMm = centroX - wBarraTitulo / 2f,
            yMm = yBarraTitulo,
            anchoMm = wBarraTitulo,
            altoMm = hBarraTitulo,
            colorFillHex = cfg.colorPrimarioHex,
            cornerRadiusMm = hBarraTitulo / 2f,
            sombraDimensionMm = 0.25f,
            esRedondeado = true
        ))
        val base64BarraRecup = generarImagenTituloEspecial("PEDAGÓGICA (ART. 112)", wBarraTitulo, hBarraTitulo, 14.5f, cfg = cfg, colorHex = "#1E293B")
        if (base64BarraRecup.isNotBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wBarraTitulo / 2f, yBarraTitulo, wBarraTitulo, hBarraTitulo, base64BarraRecup, 0f, true))
        } else {
            // The text is shifted down 4 mm and made 4 mm shorter so it sits near the middle of
            // the pill.
            el.add(ElementoVisual.BloqueTexto(centroX - wBarraTitulo / 2f, yBarraTitulo + 4f, wBarraTitulo, hBarraTitulo - 4f, "PEDAGÓGICA (ART. 112)", 14.5f, "#1E293B", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Divisor con acento central
        val yDivisor = yBarraTitulo + hBarraTitulo + 9f
        // The two 45 mm bars span −60 to −15 and +15 to +60 around the center. This leaves a 30 mm
        // gap for the 12 mm accent.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDivisor, 45f, 1.2f, colorFillHex = "#1E293B", cornerRadiusMm = 1f, esRedondeado = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDivisor, 45f, 1.2f, colorFillHex = "#1E293B", cornerRadiusMm = 1f, esRedondeado = true))
        inyectarAcentoDivisor(el, centroX, yDivisor, 12f, cfg = cfg, colorHex = cfg.colorSecundarioHex)

        var curY = yDivisor + 10f

        // 2. Sección de datos formales (Asignatura / Año / Sección / Momento)
        val xContent = m + 10f
        // xContent is used as the margin on both sides, so the block stays centered.
        val wContent = w - (xContent * 2)

        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 38f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, esRedondeado = true))
        el.add(ElementoVisual.BloqueTexto(
            xMm = xContent + 8f, yMm = curY + 5f, anchoMm = wContent - 16f, altoMm = 12f, fontSizePt = 7.3f,
            texto = "ASIGNATURA: $txtAsig   •   AÑO: $txtAnio   •   SECCIÓN: $txtSecc   •   MOMENTO: [  $romano  ]",
            esNegrita = true, colorHex = cfg.colorTextoOscuroHex
        ))
        el.add(ElementoVisual.Rectangulo(xContent + 8f, curY + 19f, wContent - 16f, 0.5f, colorFillHex = cfg.colorLineaHex))
        el.add(ElementoVisual.BloqueTexto(
            xMm = xContent + 8f, yMm = curY + 23f, anchoMm = wContent - 16f, altoMm = 12f, fontSizePt = 7.2f,
            texto = "ACTIVIDAD / TEMA A RECUPERAR: _____________________________________________   FECHA: ___/___/_____",
            esNegrita = true, colorHex = cfg.colorTextoOscuroHex
        ))
        curY += 46f

        // 3. Tabla oficial de Registro de Acreditación de Notas (Art. 112 RGLOE)
        val hBloqueFirmas = if (esHorizontal) 56f else 68f
        // Subtracts 18 spare, which covers the 8 mm gap after the table and 10 mm of slack. Row
        // height then stretches to fill what is left, so changing hBloqueFirmas resizes the table
        // rows.
        val hDispTabla = h - curY - m - hBloqueFirmas - 18f
        val numFilas = 16
        val altoCab = 22f
        val altoFila = (hDispTabla - altoCab) / numFilas.toFloat()

        val numeracion = (1..numFilas).map { it.toString().padStart(2, '0') }
        // These fractions add up to 1.00 (0.05 + 0.16 + 0.35 + 0.08 × 3 + 0.20), so any width
        // added here must be taken from another column.
        val columnasRecuperacion = listOf(
            "N°" to 0.05f,
            "CÉDULA" to 0.16f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.35f,
            "NOTA\nANT." to 0.08f,
            "NUEVA\nNOTA" to 0.08f,
            "DEF.\n01-20" to 0.08f,
            "FIRMA ESTUDIANTE\nCONFORME" to 0.20f
        )
        dibujarTabla(el, xContent, curY, wContent, altoCab, altoFila, numFilas, columnasRecuperacion, cfg, numeracion)
        curY += altoCab + (numFilas * altoFila) + 8f

        // 4. Zona de firmas
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hBloqueFirmas, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f, esRedondeado = true))
        // The filled header strip is added after the outlined frame so it is drawn over the
        // frame's top edge.
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorSecundarioHex, 8f, esRedondeado = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 2.5f, wContent - 16f, 11f, "ACTA DE CIERRE Y CONFORMIDAD DEL PROCESO REMEDIAL (ART. 112)", 6.9f, cfg.colorTextoSecundarioHex, true, TextAlign.Center, "Panton Black Caps"))

        // Signature lines sit 20 mm above the bottom of the block, and their labels sit 4 mm below
        // each line.
        val yFirmas = curY + hBloqueFirmas - 20f
        // The 32 mm is 8 mm of left padding, two 8 mm gaps and 8 mm of right padding. With
        // wContent = 257, each column is 75 mm and they start at +8, +91 and +174.
        val colFirmaW = (wContent - 32f) / 3f

        // Firmas de Validación
        el.add(ElementoVisual.Rectangulo(xContent + 8f, yFirmas, colFirmaW, 0.6f, cfg.colorLineaHex))
        el.add(ElementoVisual.Rectangulo(xContent + 16f + colFirmaW, yFirmas, colFirmaW, 0.6f, cfg.colorLineaHex))
        el.add(ElementoVisual.Rectangulo(xContent + 24f + colFirmaW * 2, yFirmas, colFirmaW, 0.6f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(xContent + 8f, yFirmas + 4f, colFirmaW, 10f, "PROFESOR DEL ÁREA", 6.4f, cfg.colorTextoGrisHex, true, TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xContent + 16f + colFirmaW, yFirmas + 4f, colFirmaW, 10f, "VOCERO / TESTIGO EST.", 6.4f, cfg.colorTextoGrisHex, true, TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xContent + 24f + colFirmaW * 2, yFirmas + 4f, colFirmaW, 10f, "CONTROL DE ESTUDIOS / SELLO", 6.4f, cfg.colorTextoGrisHex, true, TextAlign.Center))

        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - $romano Mom.)" else " ($romano Mom.)"
        return PaginaAgenda("Superación Art. 112$sufijoPag", el)
    }
}
