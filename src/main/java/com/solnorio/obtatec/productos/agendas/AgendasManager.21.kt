package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    /**
     * =====================================================================
     * BACHILLERATO - PLAN DE EVALUACIÓN POR MOMENTO PEDAGÓGICO
     *   - Momento: I, II, III
     *   - Escala del 01 al 20
     *   - Rasgos Personales y Formativos (Asistencia, Responsabilidad, Convivencia)
     * =====================================================================
     */
    fun construirPlanEvaluacionBachiller(
        lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda,
        momentoNumero: Int = 1, cantidadActividades: Int = 5, seccionInfo: AsignacionSeccionBachiller? = null
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        // Momentos 1 to 3 show as Roman numerals, and any other value shows as its decimal number.
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }
        // This is empty when there is no section info or both fields are blank. trim drops the
        // leading space when only the section is set.
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim() else ""

        agregarMarcoYPie(elementos, lienzo, cfg, "PLAN DE EVALUACIÓN • ${romano} MOMENTO PEDAGÓGICO • ESCALA 01 AL 20")

        // A literal "null" string is treated the same as a missing path.
        val doodles = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !doodles.isNullOrBlank()
        val centroX = w / 2f

        // ----------------------------------------------------
        // 1. CABECERA
        // ----------------------------------------------------
        var curY = m + (if (esHorizontal) 6f else 10f)
        val wTop = 195f; val hTop = 17f
        val parteOscuraRaw = "PLANIFICACIÓN"
        val parteNaranjaRaw = "DE EVALUACIÓN"

        val base64Top = generarImagenTituloEspecial(parteOscuraRaw, wTop, hTop, 12.5f, "#1E293B", cfg)
        // If the title image cannot be generated, the same text is drawn with the font instead.
        if (!base64Top.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wTop / 2f, curY, wTop, hTop, base64Top, 0f, upscaleToLienzo = true))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, curY, wTop, hTop, parteOscuraRaw, 12.5f, "#1E293B", true, TextAlign.Center, fuente = "Panton Black Caps"))
        }
        curY += hTop + 3f

        val wPill = 210f; val hPill = 25f
        // A radius of half the height gives fully rounded ends. The pill is added before its title
        // so the title draws on top.
        elementos.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, curY, wPill, hPill, cfg.colorPrimarioHex, radioBorde = hPill / 2f, opacidadSombra = 0.25f, esBloqueado = true))
        val base64Pill = generarImagenTituloEspecial(parteNaranjaRaw, wPill, hPill, 15.5f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wPill / 2f, curY, wPill, hPill, base64Pill, 0f, upscaleToLienzo = true))
        } else {
            // The text fallback is pushed down 4 and shortened by 4 to sit roughly centred in the
            // pill.
            elementos.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, curY + 4f, wPill, hPill - 4f, parteNaranjaRaw, 15.5f, "#1E293B", true, TextAlign.Center, fuente = "Panton Black Caps"))
        }
        curY += hPill + 9f

        val dw2 = 45f
        // The two 45-wide dividers span −60…−15 and +15…+60 around the centre, which leaves a
        // 30-wide gap for the accent.
        elementos.add(ElementoVisual.Rectangulo(centroX - 60f, curY, dw2, 1.2f, "#1E293B", 1f, esBloqueado = true))
        elementos.add(ElementoVisual.Rectangulo(centroX + 15f, curY, dw2, 1.2f, "#1E293B", 1f, esBloqueado = true))
        inyectarAcentoDivisor(elementos, centroX, curY, 12f, cfg.colorSecundarioHex, cfg)
        curY += 10f

        // ----------------------------------------------------
        // 2. CARTUCHO DE DATOS DE LA SECCIÓN
        // ----------------------------------------------------
        val xContent = m + 10f
        val wContent = w - (xContent * 2)

        val defAsig = "____________________________________"
        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: defAsig
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_______"

        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 22f, "#FFFFFF", 6f, cfg.colorPrimarioHex, grosorBorde = 1f, esBloqueado = true))

        elementos.add(ElementoVisual.BloqueTexto(
            xPt = xContent + 8f, yPt = curY + 5f, anchoPt = wContent - 16f, altoPt = 12f,
            texto = "ÁREA DE FORMACIÓN: $txtAsig     •     AÑO: $txtAnio     •     SECCIÓN: $txtSecc     •     MOMENTO: [  ${romano}  ]",
            tamanioLetraPt = 7.4f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        curY += 28f

        // ----------------------------------------------------
        // 3. TABLA PRINCIPAL DE PLANIFICACIÓN EVALUATIVA
        // ----------------------------------------------------
        val hBarraRasgos = 22f
        // The bottom block is shorter on landscape pages, where height is scarcer.
        val hBloqueInferior = if (esHorizontal) 56f else 74f
        val holgura = 22f

        // The table gets whatever height is left after reserving the traits bar, the bottom block
        // and the slack. By this point curY is m + 102, so in portrait this equals h − 2m − 220.
        // For example, h = 792 and m = 20 give 532.
        val hDispTabla = h - curY - m - hBarraRasgos - hBloqueInferior - holgura
        // Only 4 to 6 rows are drawn. A request for 1 becomes 4, and a request for 10 becomes 6.
        val numFilas = cantidadActividades.coerceIn(4, 6)
        val altoCab = 24f
        // Rows share the height left after the header. With 532 available and 5 rows, each row is
        // (532 − 24) / 5 = 101.6.
        val altoFila = (hDispTabla - altoCab) / numFilas

        // These are row labels "01" to "06", padded to two digits.
        val numeracion = (1..numFilas).map { it.toString().padStart(2, '0') }
        // Título de cada columna con su ancho relativo
        val columnasPlan = listOf(
            "N°" to 0.05f,
            "TEMA GENERADOR / REFERENTE TEÓRICO-PRÁCTICO" to 0.35f,
            "TÉCNICA / ACTIVIDAD EVALUATIVA" to 0.24f,
            "INSTRUMENTO" to 0.14f,
            "POND.\n(% | PTS)" to 0.11f,
            "FECHA" to 0.11f
        )

        dibujarTabla(elementos, xContent, curY, wContent, altoCab, altoFila, numFilas, columnasPlan, cfg, numeracion)

        // Each weight is divided by this sum, so the columns fill wContent even if the weights do
        // not add up to exactly 1.
        val sumaPesos = columnasPlan.sumOf { it.second.toDouble() }.toFloat()

        // Posición y ancho de las columnas Tema, Actividad y Ponderación
        val xColTema = xContent + ((columnasPlan[0].second / sumaPesos) * wContent)
        val wColTema = (columnasPlan[1].second / sumaPesos) * wContent

        val xColAct = xColTema + wColTema
        val wColAct = (columnasPlan[2].second / sumaPesos) * wContent

        // The Ponderación column starts after the first four weights (0.05 + 0.35 + 0.24 + 0.14 =
        // 0.78 of wContent). The indices 0, 1, 2 and 4 assume this exact column order, so
        // reordering columnasPlan moves the overlays off their columns.
        val xColPond = xContent + (columnasPlan.take(4).sumOf { it.second.toDouble() }.toFloat() / sumaPesos) * wContent
        val wColPond = (columnasPlan[4].second / sumaPesos) * wContent

        for (fila in 0 until numFilas) {
            val rowTop = curY + altoCab + (fila * altoFila)

            // Líneas guía para escribir a lápiz
            val pasoLinea = 15f
            var ly = rowTop + 16f
            // Guide lines start 16 below the row top and stop 6 short of its bottom, 15 apart. A
            // row of 101.6 gets lines at 16, 31, 46, 61, 76 and 91.
            while (ly < rowTop + altoFila - 6f) {
                // Línea guía en la columna Tema
                elementos.add(ElementoVisual.Rectangulo(xColTema + 4f, ly, wColTema - 8f, 0.4f, cfg.colorLineaHex))
                // Línea guía en la columna Actividad
                elementos.add(ElementoVisual.Rectangulo(xColAct + 4f, ly, wColAct - 8f, 0.4f, cfg.colorLineaHex))
                ly += pasoLinea
            }

            // Marcador de ponderación de la fila
            elementos.add(ElementoVisual.BloqueTexto(
                xPt = xColPond + 2f, yPt = rowTop + (altoFila / 2f) - 5f, anchoPt = wColPond - 4f, altoPt = 11f,
                texto = "___% | ___pt", tamanioLetraPt = 6.8f, colorHex = cfg.colorTextoGrisHex, esNegrita = false, centrado = TextAlign.Center
            ))
        }

        // This must use the same altoCab and altoFila passed to dibujarTabla so the traits bar
        // sits just under the last row.
        curY += altoCab + (numFilas * altoFila) + 6f

        // ----------------------------------------------------
        // 4. CUADROS INFERIORES: RASGOS DE FORMACIÓN Y CONSOLIDADO DE EVALUACIÓN FINAL
        // ----------------------------------------------------
        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hBarraRasgos, "#FFFFFF", 6f, cfg.colorSecundarioHex, grosorBorde = 1f, esBloqueado = true))

        elementos.add(ElementoVisual.BloqueTexto(
            xPt = xContent + 8f, yPt = curY + 5f, anchoPt = wContent * 0.62f, altoPt = 12f,
            texto = "RASGOS PERSONALES Y FORMATIVOS (Asistencia, Responsabilidad, Convivencia):  [ ____ %  |  ____ PTS ]",
            tamanioLetraPt = 7.1f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        val wPillTotal = wContent * 0.34f
        // The total pill is right-aligned with a 4 inset. It takes 34% of the width, beside the
        // traits text that uses 62%.
        val xPillTotal = xContent + wContent - wPillTotal - 4f
        elementos.add(ElementoVisual.Rectangulo(xPillTotal, curY + 3f, wPillTotal, hBarraRasgos - 6f, cfg.colorPrimarioHex, radioBorde = 5f, esBloqueado = true))
        elementos.add(ElementoVisual.BloqueTexto(xPillTotal + 4f, curY + 5f, wPillTotal - 8f, 12f, "TOTAL MOMENTO: 100%  =  20 PUNTOS", 7.0f, cfg.colorTextoPrincipalHex, true, centrado = TextAlign.Center, fuente = "Panton Black Caps"))

        curY += hBarraRasgos + 8f

        // ----------------------------------------------------
        // 5. BLOQUES DE OBSERVACIONES Y FIRMAS
        // ----------------------------------------------------
        val gapInf = 10f
        val wObs = wContent * 0.54f
        val wFirmas = wContent - wObs - gapInf

        // Panel de observaciones con rayado para escritura
        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wObs, hBloqueInferior, "#FFFFFF", 8f, cfg.colorPrimarioHex, 0.9f, esBloqueado = true))
        // This header strip overlays the top 15 of the panel with the same radius.
        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wObs, 15f, cfg.colorPrimarioHex, 8f, esBloqueado = true))
        elementos.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 2.5f, wObs - 16f, 11f, "OBSERVACIONES / AJUSTES PEDAGÓGICOS", 6.8f, cfg.colorTextoPrincipalHex, true, fuente = "Panton Black Caps"))

        // Ruled lines start 29 down, below the 15-high header, and stop 6 above the panel bottom.
        var yLinObs = curY + 29f
        while (yLinObs < curY + hBloqueInferior - 6f) {
            elementos.add(ElementoVisual.Rectangulo(xContent + 8f, yLinObs, wObs - 16f, 0.5f, cfg.colorLineaHex))
            yLinObs += 15f
        }

        // Panel de socialización y firmas
        val xFirmas = xContent + wObs + gapInf
        elementos.add(ElementoVisual.Rectangulo(xFirmas, curY, wFirmas, hBloqueInferior, "#FFFFFF", 8f, cfg.colorSecundarioHex, 0.9f, esBloqueado = true))
        elementos.add(ElementoVisual.Rectangulo(xFirmas, curY, wFirmas, 15f, cfg.colorSecundarioHex, 8f, esBloqueado = true))
        elementos.add(ElementoVisual.BloqueTexto(xFirmas + 8f, curY + 2.5f, wFirmas - 16f, 11f, "SOCIALIZACIÓN Y APROBACIÓN DEL PLAN", 6.8f, cfg.colorTextoSecundarioHex, true, centrado = TextAlign.Center, fuente = "Panton Black Caps"))

        elementos.add(ElementoVisual.BloqueTexto(
            xFirmas + 8f, curY + 20f, wFirmas - 16f, 11f,
            "FECHA SOCIALIZACIÓN: ___/___/_____   VOCERO EST.: _____________________",
            tamanioLetraPt = 6.7f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        // Líneas de firma del docente y de la coordinación
        val yLineaCoord = curY + hBloqueInferior - 18f
        // Each signature line is half the panel minus 18. The left one is inset 12 and the right
        // one ends 12 from the edge, so they mirror each other with a 12 gap in the middle.
        elementos.add(ElementoVisual.Rectangulo(xFirmas + 12f, yLineaCoord, (wFirmas / 2f) - 18f, 0.6f, cfg.colorLineaHex))
        elementos.add(ElementoVisual.Rectangulo(xFirmas + (wFirmas / 2f) + 6f, yLineaCoord, (wFirmas / 2f) - 18f, 0.6f, cfg.colorLineaHex))

        elementos.add(ElementoVisual.BloqueTexto(
            xPt = xFirmas + 12f, yPt = yLineaCoord + 3f, anchoPt = (wFirmas / 2f) - 18f, altoPt = 10f,
            texto = "FIRMA DEL DOCENTE", tamanioLetraPt = 6.2f, colorHex = cfg.colorTextoGrisHex, esNegrita = true, centrado = TextAlign.Center
        ))
        elementos.add(ElementoVisual.BloqueTexto(
            xPt = xFirmas + (wFirmas / 2f) + 6f, yPt = yLineaCoord + 3f, anchoPt = (wFirmas / 2f) - 18f, altoPt = 10f,
            texto = "COORD. DE EVALUACIÓN", tamanioLetraPt = 6.2f, colorHex = cfg.colorTextoGrisHex, esNegrita = true, centrado = TextAlign.Center
        ))

        // The page title always carries the momento, and the section label is added when there is
        // one.
        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - $romano Mom.)" else " ($romano Mom.)"
        return PaginaAgenda(titulo = "Plan Evaluación$sufijoPag", elementos = elementos)
    }

}
