package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

object AgendasManager {

    // ==========================================
    // 1. HOJA DE NOTAS
    // ==========================================
    fun construirHojaNotas(
        lienzo: DimensionLienzo, 
        cfg: ConfigDiseuf1oAgenda, 
        numeroPagina: Int,
        subtituloSeccion: String = ""
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val m = cfg.margenHoja

        val textoPie = if (subtituloSeccion.isNotBlank()) {
            "APUNTES Y NOTAS • $subtituloSeccion"
        } else {
            "APUNTES Y NOTAS"
        }
        el.agregarMarcoYPie(lienzo, cfg, textoPie) 
        // Without a subtitle, the right header shows a blank date field.
        val tituloDere = if (subtituloSeccion.isNotBlank()) subtituloSeccion else "FECHA: ____/____/____"
        val grosorOficio = 14f
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "NOTAS Y OBSERVACIONES", tituloDere)
        
        val mOficio = m + grosorOficio
        val anchoOficio = lienzo.ancho - (mOficio * 2)
        // The box fills the page down to the bottom margin, keeping 18f clear above it.
        val hCaja = lienzo.alto - startY - m - 18f

        // Formato Redondeado Estético
        el.add(ElementoVisual.Rectangulo(mOficio, startY, anchoOficio, hCaja, "#FFFFFF", 12f, cfg.colorSecundarioHex, 1.0f))

        // Ruled lines start 22f below the box top, repeat every 20f, and stop 12f above its
        // bottom, so none touch the rounded border.
        val maxY = startY + hCaja - 12f
        var curY = startY + 22f
        while (curY < maxY) {
            el.add(ElementoVisual.Rectangulo(mOficio + 12f, curY, anchoOficio - 24f, 0.7f, cfg.colorLineaHex, 0f))
            curY += 20f
        }
        // The page name prefers the section subtitle, so pages with a subtitle are named by it
        // rather than by numeroPagina.
        val nombrePag = if (subtituloSeccion.isNotBlank()) "Notas ($subtituloSeccion)" else "Notas ($numeroPagina)"
        return PaginaAgenda(nombrePag, el)
    }

    // ==========================================
    // 2. REUNIONES
    // ==========================================
    fun construirReuniones(
        lienzo: DimensionLienzo, 
        cfg: ConfigDiseuf1oAgenda, 
        numeroPagina: Int
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val m = cfg.margenHoja
        val grosorOficio = 14f
        val mOficio = m + grosorOficio

        el.agregarMarcoYPie(lienzo, cfg, "ACTAS DE REUNIONES")
        var curY = el.agregarCabeceraModulo(lienzo, cfg, "REGISTRO DE REUNIONES Y ACUERDOS")
        
        val anchoOficio = lienzo.ancho - (mOficio * 2)
        el.add(ElementoVisual.Rectangulo(mOficio, curY, anchoOficio, 46f, "#FFFFFF", 10f, cfg.colorSecundarioHex, 1.2f))
        el.add(ElementoVisual.BloqueTexto(mOficio + 10f, curY + 7f, anchoOficio - 20f, 14f, "FECHA: ____/____/______    HORA: ________    LUGAR: ___________________________", 8f, cfg.colorTextoOscuroHex, negrita = true))
        el.add(ElementoVisual.BloqueTexto(mOficio + 10f, curY + 26f, anchoOficio - 20f, 14f, "MOTIVO / ASUNTO: ______________________________________________________________", 8f, cfg.colorTextoOscuroHex, negrita = true))
        // Skips the 46f metadata box plus an 8f gap.
        curY += 46f + 8f

        val altoAcuerdos = 165f
        val mOficioAcuerdo = mOficio + 10f
        el.add(ElementoVisual.BloqueTexto(mOficioAcuerdo, curY + 3f, anchoOficio - 20f, 13f, "PUNTOS TRATADOS Y ACUERDOS:", 8f, cfg.colorTextoPrincipalHex, negrita = true))
        el.add(ElementoVisual.Rectangulo(mOficio, curY, anchoOficio, 18f, cfg.colorPrimarioHex, 10f))
        el.add(ElementoVisual.BloqueTexto(mOficio + 10f, curY + 3f, anchoOficio - 20f, 13f, "PUNTOS TRATADOS Y ACUERDOS:", 8f, "#FFFFFF", negrita = true))
        var lineY = curY + 34f
        repeat(7) {
            el.add(ElementoVisual.Rectangulo(mOficioAcuerdo, lineY, anchoOficio - 20f, 0.7f, cfg.colorLineaHex, 0f))
            lineY += 18f
        }
        // The cursor advances by the fixed 165f block, not by the lines drawn. Seven lines from
        // curY + 34 at 18f steps end at curY + 142, inside that block.
        curY += altoAcuerdos + 10f

        val hRestante = lienzo.alto - curY - m - 18f
        // One row per 16f left after a 20f header, truncated, and never fewer than 4 rows even
        // when hRestante is smaller. Example: hRestante 200 gives (200 - 20) / 16 = 11.25, so 11
        // rows.
        val filasAsistentes = ((hRestante - 20f) / 16f).toInt().coerceAtLeast(4)
        val tArr = ArrayList<String>()
        // List is built only for its side effect: it fills tArr with the row numbers "1" to
        // filasAsistentes, one label per table row.
        List((filasAsistentes)) { tArr.add("${it + 1}") }
        // Column weights add up to 1.0, so the four columns fill anchoOficio exactly.
        val headers = listOf("N°" to 0.08f, "NOMBRE Y APELLIDO DEL ASISTENTE" to 0.44f, "CÉDULA / CARGO" to 0.24f, "FIRMA" to 0.24f)
        
        dibujarTabla(
            el = el, xCol = mOficio, curY = curY, ancho = anchoOficio, 
            altoCabecera = 20f, altoFila = 16f, numeroFilas = filasAsistentes, 
            headersConPesos = headers, cfg = cfg, plantillaFilas = tArr
        )

        return PaginaAgenda("Reuniones ($numeroPagina)", el)
    }

    // ==========================================
    // 3. PLANIFICACIÓN DIARIA (RESPONSIVO)
    // ==========================================
    fun construirPlanificacionDiaria(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
         val el = mutableListOf<ElementoVisual>()
         val w = lienzo.ancho
         val h = lienzo.alto
         // Only width strictly greater than height counts as landscape, so a square canvas uses
         // the vertical layout.
         val esHorizontal = w > h
         val m = cfg.margenHoja
         val colorOscuro = "#1E293B"
         
         el.agregarMarcoYPie(lienzo, cfg, "PLANIFICACIÓN DIARIA")

         // Ruta de doodles configurada (se ignora si está vacía o es "null")
         val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
         val tieneDoodles = !path1.isNullOrBlank()

         // ==========================================
         // 🌟 1. PLANIFICACIÓN / DIARIA (BLOQUE CENTRAL COMPACTO)
         // ==========================================
         val centroX = w / 2f
         val yBase = if (esHorizontal) m + 4f else m + 10f

         // 🌟 PLANIFICACIÓN
         val wPlan = 210f
         val hPlan = if (esHorizontal) 18f else 22f // 🌟 Altura menor en horizontal
         val tamPlan = if (esHorizontal) 13f else 15f // 🌟 Fuente reducida acorde a la altura
         
         val base64Plan = generarImagenTituloEspecial("PLANIFICACIÓN", wPlan, hPlan, tamPlan, colorOscuro, cfg)
         // If the title image can't be generated (null or blank), the same text is drawn as a
         // plain text block in the same area.
         if (!base64Plan.isNullOrBlank()) {
             el.add(ElementoVisual.Imagen(centroX - (wPlan / 2f), yBase, wPlan, hPlan, base64Plan, 0f, true))
         } else {
             el.add(ElementoVisual.BloqueTexto(centroX - (wPlan / 2f), yBase, wPlan, hPlan, "PLANIFICACIÓN", tamPlan, colorOscuro, negrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
         }

         // 🌟 DIARIA
         val yDiaria = yBase + hPlan + 3f
         val wPillDiaria = if (esHorizontal) 140f else 160f
         val hPillDiaria = if (esHorizontal) 26f else 30f
         val tamDiaria = if (esHorizontal) 18f else 20f

         // 🌟 Píldora con sombra sutil; radio igual a media altura
         el.add(ElementoVisual.Rectangulo(centroX - (wPillDiaria / 2f), yDiaria, wPillDiaria, hPillDiaria, cfg.colorPrimarioHex, hPillDiaria / 2f, sombra = 0.25f, rellenoInterno = true))

         val base64Diaria = generarImagenTituloEspecial("DIARIA", wPillDiaria, hPillDiaria, tamDiaria, colorOscuro, cfg)
         if (!base64Diaria.isNullOrBlank()) {
             el.add(ElementoVisual.Imagen(centroX - (wPillDiaria / 2f), yDiaria, wPillDiaria, hPillDiaria, base64Diaria, 0f, true))
         } else {
             // The text fallback is moved 4f down and made 4f shorter to sit centered in the pill.
             el.add(ElementoVisual.BloqueTexto(centroX - (wPillDiaria / 2f), yDiaria + 4f, wPillDiaria, hPillDiaria - 4f, "DIARIA", tamDiaria, colorOscuro, negrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
         }

         // DIVISOR TÉCNICO CON ACENTO
         val yDiv = yDiaria + hPillDiaria + 12f
         // The two 45f segments span centroX - 60 to - 15 and + 15 to + 60. This leaves a 30f gap
         // around the center for the 12f accent.
         el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, colorOscuro, 1f, rellenoInterno = true))
         el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, colorOscuro, 1f, rellenoInterno = true))
         el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

         // CAMPOS METADATA (Separados por "_")
         val yCampos = yDiv + 12f
         val mCampos = m + 14f
         val wCampos = lienzo.ancho - (mCampos * 2f)
         // Three equal columns, aligned left, center and right.
         val colMetaW = wCampos / 3f
         
         el.add(ElementoVisual.BloqueTexto(mCampos, yCampos, colMetaW, 12f, "FECHA: _____ / _____ / _________", 8f, colorOscuro, negrita = true, alineacion = TextAlign.Left))
         el.add(ElementoVisual.BloqueTexto(mCampos + colMetaW, yCampos, colMetaW, 12f, "DÍA DE LA SEMANA: _____________", 8f, colorOscuro, alineacion = TextAlign.Center, negrita = true))
         el.add(ElementoVisual.BloqueTexto(mCampos + (colMetaW * 2), yCampos, colMetaW, 12f, "GRADO / SECCIÓN: _____________", 8f, colorOscuro, alineacion = TextAlign.Right, negrita = true))

        // ==========================================
        // 📏 DIBUJO UNIFORME DE CUADROS
        // ==========================================
        val pautaFija = 15f // Espaciado fijo entre líneas
        val yInicioBloques = yCampos + 16f
        
        // El espacio restante en la hoja completa
        val hDisponible = (h - yInicioBloques) - m - 14f
        val gapV = 8f
        val xBloque = m + 10f
        val wBloque = w - (xBloque * 2f)

        // Esta función ajusta la cantidad de líneas según la altura final
        // del cuadro, con una pauta fija de 15f.
        fun dibujarBloqueConLineasUniforme(x: Float, y: Float, w: Float, h: Float, label: String, color: String) {
            // The first line starts 24f down, below the label at y + 5 with height 12. Lines stop
            // 15f above the bottom. Example: h = 64 draws lines at y + 24 and y + 39 only.
            var curY = y + 24f
            val limiteInferior = y + h - 15f
            while (curY < limiteInferior) {
                el.add(ElementoVisual.Rectangulo(
                    x = x + 10f, 
                    y = curY, 
                    ancho = w - 20f, 
                    alto = 0.7f, // Grosor de línea
                    colorHex = cfg.colorLineaHex
                ))
                curY += pautaFija
            }

            // Título de la sección con alineación izquierda
            el.add(ElementoVisual.BloqueTexto(
                x = x + 10f, 
                y = y + 5f, 
                ancho = w - 20f, 
                alto = 12f,
                texto = label, 
                tamanioFuente = 7.5f, 
                colorHex = color, 
                negrita = true, 
                alineacion = TextAlign.Left
            ))
        }

        if (esHorizontal) {
            // ==========================================
            // 🚀 ORGANIZACIÓN HORIZONTAL
            // ==========================================
            val wCol = (wBloque - 10f) / 2f
            val xCol2 = xBloque + wCol + 10f
            
            // Columna Izquierda: Tema, Inicio, Cierre
            // Columna Derecha: Desarrollo, Obs
            val hTema = 64f; val hInicio = 80f
            // Cierre takes whatever height is left. If hDisponible is 160 or less, hCierre is zero
            // or negative and its loop draws no lines.
            val hCierre = hDisponible - hTema - hInicio - (gapV * 2)
            val hObs = 95f
            // Both columns end at the same bottom. The left column is hTema + hInicio + hCierre +
            // 2 gaps, the right is hDesarrollo + gap + hObs, and both equal hDisponible.
            val hDesarrollo = hDisponible - hObs - gapV

            // Col 1: Tema + Inicio + Cierre
            dibujarBloqueConLineasUniforme(xBloque, yInicioBloques, wCol, hTema, "TEMA INDISPENSABLE / INTENCIONALIDAD PEDAGÓGICA", cfg.colorPrimarioHex)
            dibujarBloqueConLineasUniforme(xBloque, yInicioBloques + hTema + gapV, wCol, hInicio, "INICIO (MOTIVACIÓN Y SABERES PREVIOS)", cfg.colorSecundarioHex)
            dibujarBloqueConLineasUniforme(xBloque, yInicioBloques + hTema + hInicio + (gapV * 2), wCol, hCierre, "CIERRE (EVALUACIÓN Y SISTEMATIZACIÓN)", cfg.colorPrimarioHex)
            
            // Col 2: Desarrollo + Obs
            dibujarBloqueConLineasUniforme(xCol2, yInicioBloques, wCol, hDesarrollo, "DESARROLLO (ACTIVIDADES Y CONSTRUCCIÓN)", cfg.colorPrimarioHex)
            dibujarBloqueConLineasUniforme(xCol2, yInicioBloques + hDesarrollo + gapV, wCol, hObs, "RECURSOS Y OBSERVACIONES GENERALES", cfg.colorSecundarioHex)
            
        } else {
            // ==========================================
            // 📚 ORGANIZACIÓN VERTICAL
            // ==========================================
            val hTema = 55f; val hInicio = 72f
            // Desarrollo gets 38% of the free height, never below 120f. Example: hDisponible 600
            // gives 228.
            val hDesarrollo = (hDisponible * 0.38f).coerceAtLeast(120f)
            val hCierre = 72f
            // Observaciones takes the remainder after four gaps between five blocks. Example:
            // hDisponible 600 gives 600 - 55 - 72 - 228 - 72 - 32 = 141.
            val hObs = hDisponible - hTema - hInicio - hDesarrollo - hCierre - (gapV * 4)

            // Apilado vertical de secciones
            var curY = yInicioBloques
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hTema, "TEMA INDISPENSABLE / INTENCIONALIDAD PEDAGÓGICA", cfg.colorPrimarioHex)
            curY += hTema + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hInicio, "I. INICIO: MOTIVACIÓN Y SABERES PREVIOS", cfg.colorSecundarioHex)
            curY += hInicio + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hDesarrollo, "II. DESARROLLO: ACTIVIDADES PEDAGÓGICAS SIGNIFICATIVAS", cfg.colorPrimarioHex)
            curY += hDesarrollo + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hCierre, "III. CIERRE: CONSOLIDACIÓN Y SOCIALIZACIÓN", cfg.colorPrimarioHex)
            curY += hCierre + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hObs, "RECURSOS DIDÁCTICOS Y OBSERVACIONES", cfg.colorSecundarioHex)
        }

         return PaginaAgenda("Planificación Diaria", el)
     }

}
