package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.renderizarTextoPantonPng
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalEncodingApi::class, ExperimentalTime::class, ExperimentalStdlibApi::class)
object AgendasManager {

    private var pantonBytes: ByteArray? = null

    /**
     * Construye la portada y las páginas mensuales (de septiembre a agosto) de la programación.
     * En hoja vertical los días se muestran en filas espejadas (domingo arriba, lunes abajo) con una
     * columna por semana; en horizontal, una columna por día y una fila por semana.
     * Si [esHibridoInicial] es true, tras cada mes se añade una página de "RESUMEN ESTADÍSTICO".
     */
    fun construirPaginasProgramacionMensual(
        lienzo: DimensionLienzo, 
        cfg: ConfigDiseuf1oAgenda,
        anioEscolar: String,
        esHibridoInicial: Boolean
    ): List<PaginaAgenda> {
        data class MesConfig(val nombre: String, val mesNum: Int, val anio: Int)

        val paginas = mutableListOf<PaginaAgenda>()
        
        // Se inicia la secuencia con la página de Portada
        paginas.add(construirPortadaProgramacionMensual(lienzo, cfg))

        val partes = anioEscolar.split("-")
        // "2026-2027" gives 2026 and 2027. A value that does not parse falls back to 2026, and a
        // missing or unparseable second part becomes anio1 + 1. For example, "2025" gives 2025 and
        // 2026.
        val anio1 = partes.getOrNull(0)?.trim()?.toIntOrNull() ?: 2026
        val anio2 = partes.getOrNull(1)?.trim()?.toIntOrNull() ?: (anio1 + 1)

        // The order fixes the page sequence and indexMes. September to December use anio1, and
        // January to August use anio2.
        val meses = listOf(
            MesConfig("SEPTIEMBRE", 9, anio1),
            MesConfig("OCTUBRE", 10, anio1),
            MesConfig("NOVIEMBRE", 11, anio1),
            MesConfig("DICIEMBRE", 12, anio1),
            MesConfig("ENERO", 1, anio2),
            MesConfig("FEBRERO", 2, anio2),
            MesConfig("MARZO", 3, anio2),
            MesConfig("ABRIL", 4, anio2),
            MesConfig("MAYO", 5, anio2),
            MesConfig("JUNIO", 6, anio2),
            MesConfig("JULIO", 7, anio2),
            MesConfig("AGOSTO", 8, anio2)
        )

        val diasNombres = listOf("LUNES", "MARTES", "MIÉRCOLES", "JUEVES", "VIERNES", "SÁBADO", "DOMINGO")

        val w = lienzo.ancho
        val h = lienzo.alto
        // A square canvas is neither vertical nor horizontal. Its month page takes the horizontal
        // branch, but its summary page uses the vertical sizes, because those choices test
        // esHorizontal.
        val esHojaVertical = h > w
        val esHorizontal = w > h
        
        // Margen de la hoja
        val m = cfg.margenHoja

        meses.forEachIndexed { indexMes, info ->
            val el1 = mutableListOf<ElementoVisual>()
            
            // Alterna la paleta de colores entre meses consecutivos
            val esDiseñoEspejo = indexMes % 2 == 0
            val colorDestacado1 = if (esDiseñoEspejo) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorDestacado2 = if (esDiseñoEspejo) cfg.colorSecundarioHex else cfg.colorPrimarioHex

            // --- 1. Fondo translúcido de la sección ---
            aplicarFondoTranslúcidoSeccion(el1, lienzo, cfg, indexMes, true)

            // --- Variables comunes del mes ---
            val offset = obtenerPrimerDiaSemanaLunes(info.mesNum, info.anio)
            val diasEnMes = obtenerDiasDelMes(info.mesNum, info.anio)

            // Tamaño fijo de los racimos decorativos
            val tamRacimoFijo = 50f

            if (esHojaVertical) {
                // ===============================================
                // MODO VERTICAL
                // ===============================================
                // Los días se muestran en filas ESPEJADAS (Dom arriba -> Lun abajo)
                // con una columna por semana.
                
                // --- Panel izquierdo: nombre del mes y año ---
                // Margen superior e inferior del área útil
                val sangra = 20f
                val yTop = sangra
                val hUtil = h - sangra * 2f
                val xRacIzq = 46f
                val xRacDer = w - 46f

                // Racimos decorativos en las cuatro esquinas
                // Esquinas superiores: invertidos
                dibujarRacimoDecorativo(el1, xRacIzq, 46f, tamRacimoFijo, cfg, !esDiseñoEspejo, true, -90f) 
                dibujarRacimoDecorativo(el1, xRacDer, 46f, tamRacimoFijo, cfg, esDiseñoEspejo, true, -90f)
                
                // Esquinas inferiores: normales
                val hRacBot = h - 46f
                dibujarRacimoDecorativo(el1, xRacIzq, hRacBot, tamRacimoFijo, cfg, esDiseñoEspejo, false, -90f)
                dibujarRacimoDecorativo(el1, xRacDer, hRacBot, tamRacimoFijo, cfg, !esDiseñoEspejo, false, -90f)

                val xPanelIzq = 18f
                val wPanelIzq = w * 0.22f
                val centroPanelX = xPanelIzq + (wPanelIzq / 2f)
                val centroPanelY = yTop + (hUtil / 2f)

                // 1. Cápsula con el nombre del MES
                val pillMesW = 42f
                val pillMesH = 190f
                // The pill spans from 26 left of centroPanelX to 16 right of it, so it is not
                // centred on the panel.
                val pillMesX = centroPanelX - 26f
                val pillMesY = centroPanelY - (pillMesH / 2f)
                
                el1.add(ElementoVisual.Rectangulo(pillMesX, pillMesY, pillMesW, pillMesH, colorDestacado1, radio = 18f, alpha = 0.28f, enFondo = true))

                // Renderizamos el nombre del mes con la fuente de título
                val bs = obtenerBytesFuenteTitulo(cfg)
                var base64Mes = if (bs != null) {
                    renderizarTextoPantonPng(
                        info.nombre,
                        pillMesH, // Ancho del texto antes de rotarlo
                        pillMesW, // Alto del texto antes de rotarlo
                        20f,
                        "#1E293B",
                        bs
                    )
                } else null

                // A null or blank render falls back to a text block with the same box and
                // rotation.
                if (!base64Mes.isNullOrBlank()) {
                    // The box stays upright at the pill's position and size. The -90 rotation
                    // turns the image rendered at 190×42 into the 42×190 pill.
                    el1.add(ElementoVisual.Imagen(pillMesX, pillMesY, pillMesW, pillMesH, base64Mes, -90f, enFondo = true))
                } else {
                    el1.add(ElementoVisual.BloqueTexto(
                        x = pillMesX, y = pillMesY, ancho = pillMesW, largo = pillMesH,
                        texto = info.nombre, tamanioFuente = 22f, colorHex = "#1E293B",
                        negrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps",
                        rotacionAngulo = -90f
                    ))
                }

                // 2. Separador de 1.3pt con acento divisor en el centro
                val xLineaDiv = pillMesX + pillMesW + 10f
                // The upper line covers centroPanelY-65 to -13 and the lower one +13 to +65. This
                // leaves a 26-unit gap where the accent at centroPanelY is drawn.
                el1.add(ElementoVisual.Rectangulo(xLineaDiv, centroPanelY - 65f, 1.3f, 52f, "#1E293B", enFondo = true)) // ARRIBA
                el1.add(ElementoVisual.Rectangulo(xLineaDiv, centroPanelY + 13f, 1.3f, 52f, "#1E293B", enFondo = true)) // ABAJO
                
                // Acento divisor rotado
                el1.inyectarAcentoDivisor(xLineaDiv, centroPanelY, 10f, colorDestacado1, cfg, -90f)

                // 3. Cápsula del AÑO a la derecha del separador
                val pillAnioW = 24f
                val pillAnioH = 110f
                val pillAnioX = xLineaDiv + 9f
                val pillAnioY = centroPanelY - (pillAnioH / 2f)

                el1.add(ElementoVisual.Rectangulo(pillAnioX, pillAnioY, pillAnioW, pillAnioH, colorDestacado2, radio = 8f, alpha = 0.4f, enFondo = true))
                el1.add(ElementoVisual.BloqueTexto(pillAnioX, pillAnioY, pillAnioW, pillAnioH, info.anio.toString(), 13f, "#1E293B", true, TextAlign.Center, rotacionAngulo = -90f))


                // --- Tira lateral con los nombres de los días ---
                val xTiraDias = xPanelIzq + wPanelIzq + 14f
                val wTiraDias = 20f
                val gridTopY = yTop + 24f
                val gridTotalH = hUtil - 48f
                // For example, h = 842 gives hUtil 802, gridTotalH 754 and slots of about 107.7
                // each.
                val slotDiaH = gridTotalH / 7f
                
                for (dIdx in 0 until 7) {
                    // Index 0 of diasNombres (LUNES) is drawn in the bottom slot and DOMINGO in
                    // the top one. The day cells rely on this same 6 - index mapping to line up
                    // with their names.
                    val posVisualInv = 6 - dIdx
                    val slotY = gridTopY + posVisualInv * slotDiaH

                    val pillH = slotDiaH * 0.76f
                    // The pill takes 76% of the slot, centred, which leaves 12% above and below.
                    val pillY = slotY + (slotDiaH - pillH) / 2f

                    // Colours alternate by weekday and shift by one each month, so a given weekday
                    // swaps colour between consecutive months.
                    val colDia = if ((dIdx + indexMes) % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex
                    el1.add(ElementoVisual.Rectangulo(
                        xTiraDias, pillY, wTiraDias, pillH, colDia, radio = 5f, alpha = 0.45f, enFondo = true
                    ))
                    el1.add(ElementoVisual.BloqueTexto(xTiraDias, pillY, wTiraDias, pillH, diasNombres[dIdx], 7.5f, "#1E293B", true, TextAlign.Center, rotacionAngulo = -90f))

                    // --- Separadores entre los días de la semana (acento de tamaño 8f) ---
                    if (posVisualInv < 6) {
                        val sepY = slotY + slotDiaH
                        el1.inyectarAcentoDivisor(xTiraDias + 10f, sepY, 8f, cfg.colorPrimarioHex, cfg, -90f)
                    }
                }

                // --- Cuadrícula de días: una columna por semana ---
                val gridLeftX = xTiraDias + wTiraDias + 8f
                val gridTotalW = w - gridLeftX - 22f
                val numSemanasCols = 5

                // For example, w = 595 gives wPanelIzq 130.9, gridLeftX 190.9, gridTotalW 382.1
                // and columns of about 76.4.
                val semanaColW = gridTotalW / numSemanasCols
                // Cells are drawn only for real days, so slots before offset and after the last
                // day stay empty.
                for (diaNum in 1..diasEnMes) {
                    val slotAbs = offset + (diaNum - 1)
                    val diaSemana = slotAbs % 7
                    // The week column wraps with modulo 5. Any slotAbs of 35 or more lands in
                    // column 0 again. For example, offset 6 and 31 days give day 30 slotAbs 35, so
                    // it is drawn in column 0.
                    val semanaIndex = (slotAbs / 7) % numSemanasCols
                    val cellX = gridLeftX + (semanaIndex * semanaColW)
                    // Mirrors the weekday. diaSemana 0 sits in the bottom row and 6 in the top
                    // row, matching the posVisualInv order used for the name strip.
                    val cellY = gridTopY + (6 - diaSemana) * slotDiaH

                    el1.add(ElementoVisual.Rectangulo(
                        cellX, cellY, semanaColW, slotDiaH,
                        "#FFFFFF",
                        colorBorde = cfg.colorLineaHex, grosorBorde = 0.7f, alpha = 0.72f
                    ))

                    // Número del día
                    el1.add(ElementoVisual.BloqueTexto(
                        x = cellX + 3f, y = cellY + slotDiaH - 22f, ancho = 16f, largo = 19f,
                        texto = diaNum.toString(), tamanioFuente = 9f, colorHex = "#1E293B",
                        negrita = false, alineacion = TextAlign.Center, rotacionAngulo = -90f
                    ))
                }

            } else {
                // ===============================================
                // MODO HORIZONTAL
                // ===============================================
                val xLeft = 14f
                val wUtil = w - 28f
                val yHeader = 12f
                val hHeader = h * 0.22f
                val centroX = xLeft + (wUtil / 2f)

                dibujarRacimoDecorativo(el1, xLeft + 50f, yHeader + hHeader / 2f, tamRacimoFijo, cfg, !esDiseñoEspejo, false, 0f)
                dibujarRacimoDecorativo(el1, w - 50f, yHeader + hHeader / 2f, tamRacimoFijo, cfg, esDiseñoEspejo, true, 0f)

                // Mes y Año compactos
                val pillMesW = 190f
                val pillMesH = 36f
                el1.add(ElementoVisual.Rectangulo(centroX - pillMesW / 2f, yHeader + 4f, pillMesW, pillMesH, colorDestacado1, radio = 16f, alpha = 0.28f, enFondo = true))
                
                // When pantonBytes is null, no render is attempted and the month name falls back
                // to a text block.
                var base64Mes = if (pantonBytes != null) {
                    renderizarTextoPantonPng(info.nombre, pillMesW, pillMesH, 22f, "#1E293B", pantonBytes!!)
                } else null
                if (!base64Mes.isNullOrBlank()) {
                    el1.add(ElementoVisual.Imagen(centroX - pillMesW / 2f, yHeader + 4f, pillMesW, pillMesH, base64Mes, 0f, enFondo = true))
                } else {
                    el1.add(ElementoVisual.BloqueTexto(centroX - pillMesW / 2f, yHeader + 10f, pillMesW, 26f, info.nombre, 21f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
                }

                val pillAnioW = 100f
                val pillAnioH = 20f
                el1.add(ElementoVisual.Rectangulo(centroX - pillAnioW / 2f, yHeader + pillMesH + 8f, pillAnioW, pillAnioH, colorDestacado2, radio = 8f, alpha = 0.4f, enFondo = true))
                el1.add(ElementoVisual.BloqueTexto(centroX - pillAnioW / 2f, yHeader + pillMesH + 11f, pillAnioW, 15f, info.anio.toString(), 11f, "#1E293B", true, TextAlign.Center))

                // Días de la semana alineados y distribuidos
                val yTiraDias = yHeader + hHeader + 4f
                val hTiraDias = 20f
                // Seven equal columns, one per entry of diasNombres. The day cells below reuse
                // colDiaW so that each day sits under its name.
                val colDiaW = wUtil / 7f
                for (dIdx in 0 until 7) {
                    val slotX = xLeft + dIdx * colDiaW
                    val pillW = colDiaW * 0.78f
                    val pillX = slotX + (colDiaW - pillW) / 2f

                    val colDia = if ((dIdx + indexMes) % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex
                    el1.add(ElementoVisual.Rectangulo(
                        pillX, yTiraDias, pillW, hTiraDias, colDia, radio = 5f, alpha = 0.45f, enFondo = true
                    ))
                    el1.add(ElementoVisual.BloqueTexto(pillX, yTiraDias + 5f, pillW, 12f, diasNombres[dIdx], 7.5f, "#1E293B", true, TextAlign.Center))
                }

                val gridTopY = yTiraDias + hTiraDias + 6f
                val gridTotalH = h - gridTopY - 14f
                // The space below the day strip down to 14 from the bottom edge is split into five
                // week rows.
                val rowSemanaH = gridTotalH / 5f

                for (diaNum in 1..diasEnMes) {
                    val slotAbs = offset + (diaNum - 1)
                    val colDia = slotAbs % 7
                    // The week row wraps with modulo 5, as in the vertical grid. Slots from 35
                    // upward are drawn in row 0 over the first week's cells.
                    val filaSem = (slotAbs / 7) % 5
                    val cellX = xLeft + colDia * colDiaW
                    val cellY = gridTopY + filaSem * rowSemanaH
                    el1.add(ElementoVisual.Rectangulo(cellX, cellY, colDiaW, rowSemanaH, "#FFFFFF", colorBorde = cfg.colorLineaHex, grosorBorde = 0.7f, alpha = 0.72f))
                    el1.add(ElementoVisual.BloqueTexto(cellX + 5f, cellY + 4f, 22f, 14f, diaNum.toString(), 9f, "#1E293B", false, TextAlign.Left))
                }
            }

            // Each month page is added before its summary page. The list becomes cover,
            // SEPTIEMBRE, Resumen SEPTIEMBRE, OCTUBRE, and so on.
            paginas.add(PaginaAgenda("Mes: ${info.nombre}", el1))

            // --- Página de resumen estadístico (solo si es Híbrido Inicial) ---
            if (esHibridoInicial) {
                val el2 = mutableListOf<ElementoVisual>()
                el2.agregarMarcoYPie(lienzo, cfg, "ESTADÍSTICA DE INICIAL • MES: ${info.nombre}")

                val centroX = w / 2f
                val yBase2 = if (esHorizontal) m + 6f else m + 10f
                val wTop = if (esHorizontal) 220f else 260f
                val hTop = if (esHorizontal) 16f else 18f
                // Horizontal pages get slightly smaller title sizes to fit their lower height.
                val tamTop = if (esHorizontal) 12f else 13.5f
                // Título como imagen; si no se puede generar se usa texto
                val base64Top = generarImagenTituloEspecial("RESUMEN ESTADÍSTICO", wTop, hTop, tamTop, "#1E293B", cfg)
                if (!base64Top.isNullOrBlank()) {
                    el2.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase2, wTop, hTop, base64Top, 0f, enFondo = true))
                } else {
                    el2.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase2, wTop, hTop, "RESUMEN ESTADÍSTICO", tamTop, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
                }

                // Título inferior ("INICIAL • MES")
                val yPill = yBase2 + hTop + 3f
                val wPill = if (esHorizontal) 190f else 220f
                val hPill = if (esHorizontal) 24f else 28f
                val tamPill = if (esHorizontal) 13f else 15f

                // A radius of half the height gives fully rounded ends.
                el2.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, colorDestacado1, radio = hPill / 2f, alpha = 0.25f, enFondo = true))
                val textoPillMes = "INICIAL • ${info.nombre}"
                val base64Pill = generarImagenTituloEspecial(textoPillMes, wPill, hPill, tamPill, "#1E293B", cfg)
                if (!base64Pill.isNullOrBlank()) {
                    el2.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill, 0f, enFondo = true))
                } else {
                    // Without the image, the text is pushed down 4 to sit roughly centred in the
                    // pill.
                    el2.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, textoPillMes, tamPill, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
                }

                // --- Separadores con acento divisor ---
                val yDiv2 = yPill + hPill + 8f
                // The lines span centroX-60 to -15 and +15 to +60, leaving a 30-unit gap for the
                // accent at centroX.
                el2.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv2, 45f, 1.2f, "#1E293B", radio = 1f, enFondo = true))
                el2.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv2, 45f, 1.2f, "#1E293B", radio = 1f, enFondo = true))
                
                // Reutilizamos inyectarAcentoDivisor pasándole el color invertido (colorDestacado2)
                el2.inyectarAcentoDivisor(centroX, yDiv2, 12f, colorDestacado2, cfg)


                // Tablas compactas de conteo (EDADES X SEXO y MOVIMIENTO POR EDAD Y SEXO)
                val yContenido = yDiv2 + 12f
                val mTablas = m + 10f
                val wTablas = w - mTablas * 2f
                val colorFondoBase = "#FFFFFF"
                val edades = listOf("2 AÑOS", "3 AÑOS", "4 AÑOS", "5 AÑOS", "6+ AÑOS", "TOTAL")

                // Tabla 1: CANTIDAD DE NIÑAS Y NIÑOS POR EDAD
                val colsB1 = listOf("EDAD", "VARONES", "HEMBRAS", "TOTAL")
                val hCabB1 = if (esHorizontal) 22f else 26f
                // This must not exceed edades.size, because each row reads edades[i].
                val numFilasB1 = 6 // 5 edades + TOTAL row
                val hTotalB1 = if (esHorizontal) 160f else 215f
                // Vertical: (215 - 26) / 6 = 31.5 per row. Horizontal: (160 - 22) / 6 = 23.
                val hFilaB1 = (hTotalB1 - hCabB1) / numFilasB1

                // Contorno de tabla 1
                el2.add(ElementoVisual.Rectangulo(mTablas, yContenido, wTablas, hTotalB1, colorFondoBase, radio = 10f, colorBorde = cfg.colorLineaHex, grosorBorde = 1.5f))

                // Cabecera B1
                val wColB1 = wTablas / colsB1.size
                var curXCabB1 = 0f
                curXCabB1 = mTablas
                colsB1.forEach { tit ->
                    el2.add(ElementoVisual.Rectangulo(curXCabB1, yContenido, wColB1, hCabB1, colorFondoBase, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(curXCabB1, yContenido + hCabB1 / 2f - 6f, wColB1, 14f, tit, 8f, "#1E293B", true, TextAlign.Center))
                    curXCabB1 += wColB1
                }

                // Filas B1
                for (i in 0 until numFilasB1) {
                    val yFila = yContenido + hCabB1 + i * hFilaB1
                    val titF = edades[i]
                    // Only the TOTAL row gets the line colour behind its title.
                    val bgTit = if (titF == "TOTAL") cfg.colorLineaHex else colorFondoBase
                    el2.add(ElementoVisual.Rectangulo(mTablas, yFila, wColB1, hFilaB1, bgTit, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(mTablas, yFila + hFilaB1 / 2f - 5f, wColB1, 10f, titF, 7.5f, "#1E293B", true, TextAlign.Center))

                    // Valores (cuadrículas); la celda TOTAL de la fila TOTAL va resaltada
                    for (j in 1 until 4) {
                        // "TRANSPARENT" is passed as the colour string for empty cells. Only
                        // column 3 (TOTAL) of the TOTAL row is filled.
                        val bgCel = if (titF == "TOTAL" && j == 3) cfg.colorLineaHex else "TRANSPARENT"
                        el2.add(ElementoVisual.Rectangulo(mTablas + j * wColB1, yFila, wColB1, hFilaB1, bgCel, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    }
                }

                // Tabla 2: NUEVO INGRESO, REPITIENTES, INGRESO, EGRESO
                val yB2 = yContenido + hTotalB1 + 14f
                // Table 2 takes all the remaining height down to 8 above the bottom margin, so its
                // size depends on the canvas height.
                val hTotalB2 = h - m - yB2 - 8f
                val colsB2 = listOf("NUEVO INGRESO", "REPITIENTES", "INGRESO", "EGRESO")
                val numFilasB2 = colsB2.size
                // Two sections, each with a header of hCabB1 and four rows: hTotalB2 = 2·hCabB1 +
                // 8·hFilaB2. For example, with 200 total and a header of 26, each row is 18.5.
                val hFilaB2 = (hTotalB2 - hCabB1 * 2f) / (numFilasB2 * 2f) // 2 secciones, una por sexo

                // Dibujar tabla general 2
                el2.add(ElementoVisual.Rectangulo(mTablas, yB2, wTablas, hTotalB2, colorFondoBase, radio = 10f, colorBorde = cfg.colorLineaHex, grosorBorde = 1.5f))

                // VARONES Header
                val wColCero = wTablas * 0.28f
                // Five age columns, because the TOTAL entry of edades is left out here.
                val wEdadesB2 = (wTablas - wColCero) / 5f
                el2.add(ElementoVisual.Rectangulo(mTablas, yB2, wColCero, hCabB1, colorDestacado1, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                el2.add(ElementoVisual.BloqueTexto(mTablas, yB2 + hCabB1 / 2f - 6f, wColCero, 14f, "VARONES", 8f, "#FFFFFF", true, TextAlign.Center))

                var curXB2 = mTablas + wColCero
                for (i in 0 until 5) {
                    el2.add(ElementoVisual.Rectangulo(curXB2, yB2, wEdadesB2, hCabB1, colorDestacado1, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(curXB2, yB2 + hCabB1 / 2f - 6f, wEdadesB2, 14f, edades[i], 7.5f, "#FFFFFF", true, TextAlign.Center))
                    curXB2 += wEdadesB2
                }

                // curYB2 runs down through the VARONES rows, and the HEMBRAS header is placed at
                // whatever value it reaches. That is why the sections must be drawn in this order.
                var curYB2 = yB2 + hCabB1
                for (i in 0 until numFilasB2) {
                    el2.add(ElementoVisual.Rectangulo(mTablas, curYB2, wColCero, hFilaB2, colorFondoBase, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(mTablas, curYB2 + hFilaB2 / 2f - 5f, wColCero, 10f, colsB2[i], 7f, "#1E293B", true, TextAlign.Center))
                    var colX = mTablas + wColCero
                    for (j in 0 until 5) {
                        el2.add(ElementoVisual.Rectangulo(colX, curYB2, wEdadesB2, hFilaB2, "TRANSPARENT", 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                        colX += wEdadesB2
                    }
                    curYB2 += hFilaB2
                }

                // HEMBRAS Header
                el2.add(ElementoVisual.Rectangulo(mTablas, curYB2, wColCero, hCabB1, colorDestacado2, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                el2.add(ElementoVisual.BloqueTexto(mTablas, curYB2 + hCabB1 / 2f - 6f, wColCero, 14f, "HEMBRAS", 8f, "#FFFFFF", true, TextAlign.Center))

                curXB2 = mTablas + wColCero
                for (i in 0 until 5) {
                    el2.add(ElementoVisual.Rectangulo(curXB2, curYB2, wEdadesB2, hCabB1, colorDestacado2, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(curXB2, curYB2 + hCabB1 / 2f - 6f, wEdadesB2, 14f, edades[i], 7.5f, "#FFFFFF", true, TextAlign.Center))
                    curXB2 += wEdadesB2
                }

                // Skips past the HEMBRAS header before its rows are drawn.
                curYB2 += hCabB1
                for (i in 0 until numFilasB2) {
                    el2.add(ElementoVisual.Rectangulo(mTablas, curYB2, wColCero, hFilaB2, colorFondoBase, 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(mTablas, curYB2 + hFilaB2 / 2f - 5f, wColCero, 10f, colsB2[i], 7f, "#1E293B", true, TextAlign.Center))
                    var colX = mTablas + wColCero
                    for (j in 0 until 5) {
                        el2.add(ElementoVisual.Rectangulo(colX, curYB2, wEdadesB2, hFilaB2, "TRANSPARENT", 0f, colorBorde = cfg.colorLineaHex, grosorBorde = 0.8f))
                        colX += wEdadesB2
                    }
                    curYB2 += hFilaB2
                }

                paginas.add(PaginaAgenda("Resumen: ${info.nombre}", el2))
            }
        }

        // Returns 13 pages (cover plus 12 months), or 25 when esHibridoInicial adds one summary
        // per month.
        return paginas
    }
}
