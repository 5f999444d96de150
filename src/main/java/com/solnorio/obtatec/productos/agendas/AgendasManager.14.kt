package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.renderizarTextoPantonPng

/**
 * Builds the agenda pages for monthly attendance.
 */
object AgendasManager {

    // --- ASISTENCIAS ---
    fun construirPaginasAsistenciaMensual(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        anioEscolar: String,
        seccionInfo: AsignacionSeccionBachiller?
    ): List<PaginaAgenda> {
        // Every page has a fixed 40-row student grid, one column per weekday of the month, and
        // three total columns. A vertical sheet gets a rotated layout; any other sheet gets the
        // horizontal layout.
        val paginas = mutableListOf<PaginaAgenda>()
        // "2025-2026" gives anio1 2025 and anio2 2026. "2025" alone gives 2025 and 2026. An
        // unparsable first part falls back to 2026.
        val partes = anioEscolar.split("-")
        val anio1 = partes.getOrNull(0)?.trim()?.toIntOrNull() ?: 2026
        val anio2 = partes.getOrNull(1)?.trim()?.toIntOrNull() ?: (anio1 + 1)

        // Page order follows this list, from September to August. The first four months use anio1
        // and the rest use anio2. The list index also drives the alternating colors.
        val meses = listOf(
            MesAsistenciaEscolar("SEPTIEMBRE", 9, anio1),
            MesAsistenciaEscolar("OCTUBRE", 10, anio1),
            MesAsistenciaEscolar("NOVIEMBRE", 11, anio1),
            MesAsistenciaEscolar("DICIEMBRE", 12, anio1),
            MesAsistenciaEscolar("ENERO", 1, anio2),
            MesAsistenciaEscolar("FEBRERO", 2, anio2),
            MesAsistenciaEscolar("MARZO", 3, anio2),
            MesAsistenciaEscolar("ABRIL", 4, anio2),
            MesAsistenciaEscolar("MAYO", 5, anio2),
            MesAsistenciaEscolar("JUNIO", 6, anio2),
            MesAsistenciaEscolar("JULIO", 7, anio2),
            MesAsistenciaEscolar("AGOSTO", 8, anio2)
        )

        val nombresDiasSemana = listOf("L", "M", "M", "J", "V")

        // SISTEMA DE DRAW 1
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !path1.isNullOrBlank()

        val w = lienzo.ancho
        val h = lienzo.alto
        // A taller-than-wide sheet gets the rotated layout. A square or landscape sheet uses the
        // horizontal branch.
        val esHojaVertical = h > w

        // TAMAÑO FIJO DE RACIMOS Y FILAS DE ALUMNOS
        val tamRacimoFijo = 50f
        // The row count is fixed, so h_Fila shrinks or grows to fill the space left after the
        // header and the two summary rows.
        val filasAlumnos = 40

        meses.forEachIndexed { indexMes, mesInfo ->
            // Día hábil (lunes a viernes) con su índice de día de la semana
            class DiaHabil(val diaDelMes: Int, val diaSemanaIdx: Int)

            val el = mutableListOf<ElementoVisual>()
            // Even-indexed months swap the primary and secondary colors, so consecutive pages
            // alternate.
            val esDiseñoPar = indexMes % 2 == 0
            val colorDestacado1 = if (esDiseñoPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorDestacado2 = if (esDiseñoPar) cfg.colorSecundarioHex else cfg.colorPrimarioHex

            aplicarFondoTranslúcidoSeccion(el, lienzo, cfg, indexMes, true)

            val offsetInicio = obtenerPrimerDiaSemanaLunes(mesInfo.numero, mesInfo.anio)
            val totalDiasMes = obtenerDiasDelMes(mesInfo.numero, mesInfo.anio)

            // The linked map keeps weeks in ascending grid order. The header loops and separator
            // loops rely on that order.
            val semanasMap = linkedMapOf<Int, MutableList<DiaHabil>>()
            for (dia in 1..totalDiasMes) {
                // The code treats offsetInicio as the weekday index of day 1, with Monday as 0.
                // That makes diaSemana 0..4 mean Monday to Friday, which matches
                // nombresDiasSemana. For example, with offset 2 (day 1 is a Wednesday), day 4
                // gives 5 and is skipped, and day 6 gives 0 and starts week 1.
                val diaSemana = (offsetInicio + dia - 1) % 7
                if (diaSemana in 0..4) {
                    // Weeks are counted on a Monday-based grid. A grid week that holds only
                    // weekend days never gets an entry. So "SEM n" labels come from the position
                    // in listaSemanas, not from semanaIdx. A month starting on Saturday (offset 5)
                    // has no week 0, and its first entry is still labelled SEM 1.
                    val semanaIdx = (offsetInicio + dia - 1) / 7
                    semanasMap.getOrPut(semanaIdx) { mutableListOf() }.add(DiaHabil(dia, diaSemana))
                }
            }
            val listaSemanas = semanasMap.values.toList()
            // This counts every Monday to Friday in the month. No holidays are excluded.
            val totalDiasHabiles = listaSemanas.sumOf { it.size }

            if (esHojaVertical) {
                dibujarRacimoDecorativo(el, 46f, 46f, tamRacimoFijo, cfg, !esDiseñoPar, true, -90f)
                dibujarRacimoDecorativo(el, 46f, h - 46f, tamRacimoFijo, cfg, esDiseñoPar, false, -90f)

                val yMarginInterno = 22f
                val yLargoTabla = h - yMarginInterno * 2f

                val centroYPanton = h / 2f
                val xPillPanton = 18f
                val anchoPillWeb = 34f
                val altoPillWeb = 210f
                val yPillPanton = centroYPanton - (altoPillWeb / 2f)
                val rPillWeb = 16f

                el += ElementoVisual.Rectangulo(xPillPanton, yPillPanton, anchoPillWeb, altoPillWeb, colorDestacado1, rPillWeb, null, 0f, 0.28f, false, true)

                val txtMesAnio = "${mesInfo.nombre} ${mesInfo.anio}"
                // The month title is rendered to an image with the title font bytes. Width and
                // height are passed swapped (altoPillWeb, anchoPillWeb) because the image is then
                // rotated −90°.
                val b64TituloMes = obtenerBytesFuenteTitulo(cfg)?.let {
                    renderizarTextoPantonPng(txtMesAnio, altoPillWeb, anchoPillWeb, 17f, "#1E293B", it)
                }
                // If no font bytes are available or rendering yields nothing, the same text is
                // drawn as a rotated text block.
                if (!b64TituloMes.isNullOrBlank()) {
                    el += ElementoVisual.Imagen(xPillPanton, yPillPanton, anchoPillWeb, altoPillWeb, b64TituloMes, -90f, true)
                } else {
                    el += ElementoVisual.BloqueTexto(xPillPanton, yPillPanton, anchoPillWeb, altoPillWeb, txtMesAnio, 17f, "#1E293B", true, TextAlign.Center, "Panton Black Caps", -90f)
                }

                val xInfoDatos = xPillPanton + anchoPillWeb + 5f
                val anchoInfoDatosX = 18f

                el += ElementoVisual.BloqueTexto(
                    xInfoDatos,
                    h - yMarginInterno - 260f,
                    anchoInfoDatosX,
                    260f,
                    "AÑO ESCOLAR: $anioEscolar   •   DÍAS HÁBILES: $totalDiasHabiles",
                    7.5f, "#1E293B", true, TextAlign.Left, rotacion = -90f
                )

                // Blank fields become underscores so they can be filled in by hand. A null
                // seccionInfo prints an all-blank grade line.
                val infoCursoDetalleMensual = if (seccionInfo != null) {
                    val anio = seccionInfo.anioCurso.ifBlank { "________" }
                    val sec = seccionInfo.seccion.ifBlank { "____" }
                    val mat = seccionInfo.asignatura.ifBlank { "____________" }
                    "AÑO: $anio   •   SECCIÓN: $sec   •   ÁREA: $mat"
                } else {
                    "GRADO: _________   SECCIÓN: _________   TURNO: _________"
                }

                el += ElementoVisual.BloqueTexto(
                    xInfoDatos,
                    yMarginInterno,
                    anchoInfoDatosX,
                    300f,
                    infoCursoDetalleMensual,
                    7.5f, "#1E293B", true, TextAlign.Right, rotacion = -90f
                )

                val xTabla = xInfoDatos + anchoInfoDatosX + 6f
                val wTablaFisicaX = w - xTabla - 18f

                val colW_Num = 18f
                val colW_Nombre = 180f
                val colW_TotalBlock = 16f

                val totalW_Totales = colW_TotalBlock * 3f
                val totalW_Dias = yLargoTabla - colW_Num - colW_Nombre - totalW_Totales
                // coerceAtLeast(1f) guards the division when there are no weekdays. Example: h =
                // 842 gives yLargoTabla 798 and totalW_Dias 798 − 18 − 180 − 48 = 552. With 22
                // weekdays, each day column is about 25.1.
                val colW_Dia = totalW_Dias / totalDiasHabiles.toFloat().coerceAtLeast(1f)

                val h_Nivel1 = 13f
                val h_Nivel2 = 14f
                val h_Cabecera = h_Nivel1 + h_Nivel2
                val h_ResumenRow = 11f

                // Because the table is rotated, rows stack along x. Their room is therefore the
                // sheet's horizontal width, not its height.
                val h_LibreParaFilas = wTablaFisicaX - h_Cabecera - (h_ResumenRow * 2f)
                val h_Fila = h_LibreParaFilas / filasAlumnos

                // En hoja vertical la tabla se dibuja rotada: las columnas avanzan de abajo hacia arriba
                val yBase = h - yMarginInterno
                // Each column takes its width from the y position of the previous one, moving
                // upward from yBase.
                val yNum = yBase - colW_Num

                el += ElementoVisual.Rectangulo(xTabla, yNum, h_Cabecera, colW_Num, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla, yNum, h_Cabecera, colW_Num, "N°", 7.5f, "#FFFFFF", true, TextAlign.Center, rotacion = -90f)

                val yNombre = yNum - colW_Nombre
                el += ElementoVisual.Rectangulo(xTabla, yNombre, h_Cabecera, colW_Nombre, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla, yNombre, h_Cabecera, colW_Nombre, "APELLIDOS Y NOMBRES DEL ESTUDIANTE", 7.5f, "#FFFFFF", true, TextAlign.Center, rotacion = -90f)

                // Despite its name, this holds a y position: the lower edge still free for the
                // next column group. After the week loop it marks where the totals block begins.
                var xLimiteX = yNombre
                listaSemanas.forEachIndexed { semIdx, diasDeEstaSemana ->
                    val wSemanaGroup = diasDeEstaSemana.size * colW_Dia
                    val xGrupoFinal = xLimiteX - wSemanaGroup
                    val colorSemana = if (semIdx % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex

                    el += ElementoVisual.Rectangulo(xTabla, xGrupoFinal + 0.5f, h_Nivel1 - 0.5f, wSemanaGroup - 1f, colorSemana, 2.5f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTabla, xGrupoFinal, h_Nivel1, wSemanaGroup, "SEM ${semIdx + 1}", 6f, "#FFFFFF", true, TextAlign.Center, rotacion = -90f)

                    diasDeEstaSemana.forEachIndexed { dIdx, diaInfo ->
                        val xCurrent = xLimiteX - (dIdx + 1) * colW_Dia
                        el += ElementoVisual.Rectangulo(xTabla + h_Nivel1, xCurrent + 0.5f, h_Nivel2 - 0.5f, colW_Dia - 1f, "#F1F5F9", 2f, null, 0f, 0f, false, true)
                        el += ElementoVisual.BloqueTexto(xTabla + h_Nivel1, xCurrent, h_Nivel2 / 2f, colW_Dia, nombresDiasSemana[diaInfo.diaSemanaIdx], 5f, cfg.colorTextoOscuroHex, true, TextAlign.Center, rotacion = -90f)
                        el += ElementoVisual.BloqueTexto(xTabla + h_Nivel1 + h_Nivel2 / 2f, xCurrent, h_Nivel2 / 2f, colW_Dia, diaInfo.diaDelMes.toString().padStart(2, '0'), 5f, cfg.colorPrimarioHex, true, TextAlign.Center, rotacion = -90f)
                    }
                    xLimiteX = xGrupoFinal
                }

                val titulosTotales = listOf("T.A", "T.I", "%")
                titulosTotales.forEachIndexed { i, titTotal ->
                    val xTot = xLimiteX - (i + 1) * colW_TotalBlock
                    el += ElementoVisual.Rectangulo(xTabla, xTot + 0.5f, h_Cabecera, colW_TotalBlock - 1f, colorDestacado2, 3f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTabla, xTot, h_Cabecera, colW_TotalBlock, titTotal, 6.2f, "#FFFFFF", true, TextAlign.Center, rotacion = -90f)
                }

                val xInicioFilas = xTabla + h_Cabecera
                repeat(filasAlumnos) { f ->
                    val xFila = xInicioFilas + f * h_Fila
                    val colorFondo = if (f % 2 == 0) "#FFFFFF" else "#F8FAFC"
                    el += ElementoVisual.Rectangulo(xFila, yMarginInterno, h_Fila, yLargoTabla, colorFondo, 0f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xFila, yNum, h_Fila, colW_Num, (f + 1).toString().padStart(2, '0'), 5.2f, cfg.colorTextoOscuroHex, true, TextAlign.Center, rotacion = -90f)
                    el += ElementoVisual.Rectangulo(xFila + h_Fila, yMarginInterno, 0.5f, yLargoTabla, cfg.colorLineaHex)
                }

                val xResumen1 = xInicioFilas + filasAlumnos * h_Fila
                val xResumen2 = xResumen1 + h_ResumenRow
                el += ElementoVisual.Rectangulo(xResumen1, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xResumen1, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "TOTAL ASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Center, rotacion = -90f)
                el += ElementoVisual.Rectangulo(xResumen1 + h_ResumenRow, yMarginInterno, 0.5f, yLargoTabla, cfg.colorLineaHex)

                el += ElementoVisual.Rectangulo(xResumen2, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xResumen2, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "TOTAL INASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Center, rotacion = -90f)
                el += ElementoVisual.Rectangulo(xResumen2 + h_ResumenRow, yMarginInterno, 0.8f, yLargoTabla, colorDestacado1)

                val hTotalCuerpoLibre = (filasAlumnos * h_Fila) + h_ResumenRow * 2f
                el += ElementoVisual.Rectangulo(xTabla, yBase, h_Cabecera + hTotalCuerpoLibre, 0.8f, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla, yNum, h_Cabecera + hTotalCuerpoLibre, 0.6f, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla, yNombre, h_Cabecera + hTotalCuerpoLibre, 0.8f, colorDestacado1)

                // The separators retrace the header positions step by step. After both loops,
                // ySeparador ends at the top edge of the last total column.
                var ySeparador = yNombre
                listaSemanas.forEach { dias ->
                    dias.forEach { _ ->
                        ySeparador -= colW_Dia
                        el += ElementoVisual.Rectangulo(xTabla + h_Nivel1, ySeparador, h_Nivel2 + hTotalCuerpoLibre, 0.5f, cfg.colorLineaHex)
                    }
                }

                titulosTotales.indices.forEach { _ ->
                    el += ElementoVisual.Rectangulo(xTabla, ySeparador, h_Cabecera + hTotalCuerpoLibre, 0.6f, cfg.colorLineaHex)
                    ySeparador -= colW_TotalBlock
                }
                // yMarginInterno is the far edge of the table, since yLargoTabla spans from there
                // to yBase.
                el += ElementoVisual.Rectangulo(xTabla, yMarginInterno, h_Cabecera + hTotalCuerpoLibre, 0.8f, colorDestacado2)
            } else {
                val m = cfg.margenHoja
                val centroX = w / 2f
                val yMesTitulo = m + 2f
                val anchoMesPill = 210f
                val altoMesPill = 24f
                val xMesTitulo = centroX - anchoMesPill / 2f

                el += ElementoVisual.Rectangulo(xMesTitulo, yMesTitulo, anchoMesPill, altoMesPill, colorDestacado1, altoMesPill / 2f, null, 0f, 0.22f, false, true)

                val txtMesAnioHoriz = "${mesInfo.nombre} ${mesInfo.anio}"
                val b64TituloMesHoriz = obtenerBytesFuenteTitulo(cfg)?.let {
                    renderizarTextoPantonPng(txtMesAnioHoriz, anchoMesPill, altoMesPill, 15f, "#1E293B", it)
                }
                if (!b64TituloMesHoriz.isNullOrBlank()) {
                    el += ElementoVisual.Imagen(xMesTitulo, yMesTitulo, anchoMesPill, altoMesPill, b64TituloMesHoriz, 0f, true)
                } else {
                    el += ElementoVisual.BloqueTexto(xMesTitulo, yMesTitulo + 3.5f, anchoMesPill, altoMesPill - 3.5f, txtMesAnioHoriz, 15f, "#1E293B", true, TextAlign.Center, "Panton Black Caps", 0f)
                }

                val yFilaBotones = yMesTitulo + altoMesPill + 4f
                el += ElementoVisual.Rectangulo(centroX - 55f, yFilaBotones, 40f, 1f, "#1E293B", 1f, null, 0f, 0f, false, true)
                el += ElementoVisual.Rectangulo(centroX + 15f, yFilaBotones, 40f, 1f, "#1E293B", 1f, null, 0f, 0f, false, true)
                inyectarAcentoDivisor(el, centroX, yFilaBotones, 10f, colorDestacado2, cfg)

                val yInfoUniforme = yFilaBotones + 5f
                val xTabla = m + 6f
                // Margins are symmetric. For example, w = 842 and margenHoja 20 give xTabla 26 and
                // wTablaFinal 790.
                val wTablaFinal = w - xTabla * 2f
                el += ElementoVisual.BloqueTexto(xTabla, yInfoUniforme, 220f, 10f, "AÑO ESCOLAR: $anioEscolar   •   DÍAS HÁBILES: $totalDiasHabiles", 7.2f, "#1E293B", true, TextAlign.Left)

                val infoCursoAsistencia = if (seccionInfo != null) {
                    val anio = seccionInfo.anioCurso.ifBlank { "________" }
                    val sec = seccionInfo.seccion.ifBlank { "____" }
                    val mat = seccionInfo.asignatura.ifBlank { "____________" }
                    "AÑO: $anio   •   SECCIÓN: $sec   •   ÁREA: $mat"
                } else {
                    "GRADO: _________   SECCIÓN: _________   TURNO: _________"
                }
                el += ElementoVisual.BloqueTexto(xTabla + 220f, yInfoUniforme, wTablaFinal - 220f, 10f, infoCursoAsistencia, 7.2f, "#1E293B", true, TextAlign.Right)

                val yTabla = yInfoUniforme + 12f
                // This leaves m + 6 below the table, the same as the left margin.
                val hDisponibleTabla = h - yTabla - m - 6f

                val colW_Num = 18f
                val colW_Nombre = 175f
                val colW_TotalBlock = 16f

                val totalW_Totales = colW_TotalBlock * 3f
                val totalW_Dias = wTablaFinal - colW_Num - colW_Nombre - totalW_Totales
                val colW_Dia = totalW_Dias / totalDiasHabiles.toFloat().coerceAtLeast(1f)

                val h_Nivel1 = 12f
                val h_Nivel2 = 13f
                val h_Cabecera = h_Nivel1 + h_Nivel2
                val h_ResumenRow = 11f

                val h_LibreParaFilas = hDisponibleTabla - h_Cabecera - (h_ResumenRow * 2f)
                val h_Fila = h_LibreParaFilas / filasAlumnos

                el += ElementoVisual.Rectangulo(xTabla, yTabla, colW_Num, h_Cabecera, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla, yTabla + 6f, colW_Num, 12f, "N°", 7f, "#FFFFFF", true, TextAlign.Center)
                el += ElementoVisual.Rectangulo(xTabla + colW_Num, yTabla, colW_Nombre, h_Cabecera, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla + colW_Num + 6f, yTabla + 6f, colW_Nombre - 12f, 12f, "APELLIDOS Y NOMBRES DEL ESTUDIANTE", 7f, "#FFFFFF", true, TextAlign.Left)

                var xLimiteY = xTabla + colW_Num + colW_Nombre
                listaSemanas.forEachIndexed { semIdx, diasDeEstaSemana ->
                    val wSemanaGroup = diasDeEstaSemana.size * colW_Dia
                    val colorSemana = if (semIdx % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex

                    el += ElementoVisual.Rectangulo(xLimiteY + 0.5f, yTabla, wSemanaGroup - 1f, h_Nivel1 - 0.5f, colorSemana, 2.5f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xLimiteY, yTabla + 1.5f, wSemanaGroup, 9.5f, "SEMANA ${semIdx + 1}", 6f, "#FFFFFF", true, TextAlign.Center)

                    diasDeEstaSemana.forEach { diaInfo ->
                        val xCurrent = xLimiteY + (diasDeEstaSemana.indexOf(diaInfo) * colW_Dia)
                        el += ElementoVisual.Rectangulo(xCurrent + 0.5f, yTabla + h_Nivel1, colW_Dia - 1f, h_Nivel2 - 0.5f, "#F1F5F9", 2f, null, 0f, 0f, false, true)
                        el += ElementoVisual.BloqueTexto(xCurrent, yTabla + h_Nivel1 + 1f, colW_Dia, 6f, nombresDiasSemana[diaInfo.diaSemanaIdx], 5f, cfg.colorTextoOscuroHex, true, TextAlign.Center)
                        el += ElementoVisual.BloqueTexto(xCurrent, yTabla + h_Nivel1 + 6.5f, colW_Dia, 6f, diaInfo.diaDelMes.toString().padStart(2, '0'), 5f, cfg.colorPrimarioHex, true, TextAlign.Center)
                    }
                    xLimiteY += wSemanaGroup
                }

                // This equals xLimiteY after the week loop, because colW_Dia × totalDiasHabiles
                // equals totalW_Dias whenever there is at least one weekday.
                val xTotCursor = xTabla + colW_Num + colW_Nombre + totalW_Dias
                listOf("T.A", "T.I", "%").forEachIndexed { i, titTotal ->
                    val xTot = xTotCursor + (i * colW_TotalBlock)
                    el += ElementoVisual.Rectangulo(xTot + 0.5f, yTabla, colW_TotalBlock - 1f, h_Cabecera, colorDestacado2, 3f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTot, yTabla + 6f, colW_TotalBlock, 12f, titTotal, 6f, "#FFFFFF", true, TextAlign.Center)
                }

                repeat(filasAlumnos) { f ->
                    val yCol = yTabla + h_Cabecera + f * h_Fila
                    val colorFondo = if (f % 2 == 0) "#FFFFFF" else "#F8FAFC"
                    el += ElementoVisual.Rectangulo(xTabla, yCol, wTablaFinal, h_Fila, colorFondo, 0f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTabla, yCol + h_Fila / 2 - 3.5f, colW_Num, 8f, (f + 1).toString().padStart(2, '0'), 5.2f, cfg.colorTextoOscuroHex, true, TextAlign.Center)
                    el += ElementoVisual.Rectangulo(xTabla, yCol + h_Fila, wTablaFinal, 0.5f, cfg.colorLineaHex)
                }

                val yResumenInicioTotal = yTabla + h_Cabecera + (filasAlumnos * h_Fila)
                val yResumenSegunda = yResumenInicioTotal + h_ResumenRow
                el += ElementoVisual.Rectangulo(xTabla, yResumenInicioTotal, colW_Num + colW_Nombre, h_ResumenRow, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla + 4f, yResumenInicioTotal + 2f, colW_Num + colW_Nombre - 8f, 9f, "TOTAL ASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Right)
                el += ElementoVisual.Rectangulo(xTabla, yResumenInicioTotal + h_ResumenRow, wTablaFinal, 0.5f, cfg.colorLineaHex)

                el += ElementoVisual.Rectangulo(xTabla, yResumenSegunda, colW_Num + colW_Nombre, h_ResumenRow, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla + 4f, yResumenSegunda + 2f, colW_Num + colW_Nombre - 8f, 9f, "TOTAL INASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Right)
                el += ElementoVisual.Rectangulo(xTabla, yResumenSegunda + h_ResumenRow, wTablaFinal, 0.8f, colorDestacado1)

                val hTotalCuerpoFisico = (filasAlumnos * h_Fila) + h_ResumenRow * 2f
                val hAltoRealVerticalFinal = h_Cabecera + hTotalCuerpoFisico
                el += ElementoVisual.Rectangulo(xTabla, yTabla, 0.7f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla + colW_Num, yTabla, 0.6f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla + colW_Num + colW_Nombre, yTabla, 0.8f, hAltoRealVerticalFinal, colorDestacado1)

                var xSeparador = xTabla + colW_Num + colW_Nombre
                listaSemanas.forEach { dias ->
                    dias.forEach { _ ->
                        xSeparador += colW_Dia
                        el += ElementoVisual.Rectangulo(xSeparador, yTabla + h_Nivel1, 0.5f, h_Nivel2 + hTotalCuerpoFisico, cfg.colorLineaHex)
                    }
                }

                val xTotalesX = xTabla + colW_Num + colW_Nombre + totalW_Dias
                el += ElementoVisual.Rectangulo(xTotalesX, yTabla, 0.8f, hAltoRealVerticalFinal, colorDestacado2)
                el += ElementoVisual.Rectangulo(xTotalesX + colW_TotalBlock, yTabla, 0.5f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTotalesX + colW_TotalBlock * 2, yTabla, 0.5f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                // The right border lands at xTotalesX + 3 × colW_TotalBlock, which closes the last
                // total column.
                el += ElementoVisual.Rectangulo(xTabla + wTablaFinal, yTabla, 0.8f, hAltoRealVerticalFinal, colorDestacado2)
            }

            // One page is always produced per month, twelve in total, each titled with the month
            // name.
            paginas.add(PaginaAgenda("Asistencia - ${mesInfo.nombre}", el))
        }
        return paginas
    }

}
