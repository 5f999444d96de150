package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    fun construirPlanificacionDiariaInicial(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda, modelo: ModeloAgendaInicial): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho; val h = lienzo.alto; val m = cfg.margenHoja
        // A square canvas counts as portrait, since only width strictly greater than height
        // selects the 2x2 grid.
        val esHorizontal = w > h

        val esAulaIntegrada = modelo == ModeloAgendaInicial.AULA_INTEGRADA

        // ✨ TÍTULOS AJUSTADOS SEGÚN EL TIPO SELECCIONADO
        val tituloPagina = if (esAulaIntegrada) "PLANIFICACIÓN DIARIA • AULA INTEGRADA" else "PLANIFICACIÓN DIARIA • EDUCACIÓN INICIAL"
        el.agregarMarcoYPie(lienzo, cfg, tituloPagina)

        // Content placement starts from the Y value returned by the header, not from the margin.
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "PLAN DE ACTIVIDADES DIARIAS", "FECHA: ___/___/___")

        val mCard = m + 10f
        val wCard = w - (mCard * 2)
        var curY = startY + 12f

        // ✨ BLOQUE DE INTENCIONALIDAD: AJUSTADO PARA AULA INTEGRADA
        el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 22f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, esRedondeado = true))
        val textoIntencionalidad = if (esAulaIntegrada)
            "ÁREA DE ATENCIÓN / PROYECTO: ______________________________________________________________________"
        else
            "INTENCIONALIDAD PEDAGÓGICA: ______________________________________________________________________"

        el.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 5f, wCard - 16f, 12f, textoIntencionalidad, 7.5f, cfg.colorTextoOscuroHex, isNegrita = true))

        // This advance covers the 22f intentionality box plus a 6f gap. hDisp is measured from
        // here.
        curY += 28f
        // The usable height below the current position keeps the sheet margin plus an extra 8f at
        // the bottom.
        val hDisp = h - curY - m - 8f

        // ✨ DEFINICIÓN DE BLOQUES (MOMENTOS) SEGÚN EL TIPO
        val bloques = if (esAulaIntegrada) {
            // The weights in each list add up to 1.0, so the portrait stack fills hDisp exactly.
            // Each block is hDisp * peso - 6f, followed by a 6f advance.
            listOf(
                Pair("LÍNEA 1: COOPERACIÓN DOCENTE (Atención dentro del aula regular y adaptaciones)", 0.30f),
                Pair("LÍNEA 2: ATENCIÓN EN PEQUEÑOS GRUPOS / INDIVIDUALIZADA (Aula Integrada)", 0.35f),
                Pair("LÍNEA 3: ÁMBITO COMUNITARIO / ORIENTACIÓN A LA FAMILIA (Entrevistas y acuerdos)", 0.20f),
                Pair("RECURSOS Y OBSERVACIONES", 0.15f)
            )
        } else {
            listOf(
                Pair("MOMENTOS DE INICIO / RECIBIMIENTO (Estrategias de motivación y saberes previos)", 0.22f),
                Pair("DESARROLLO / TRABAJO LIBRE EN ESPACIOS (Actividades planificadas y significativas)", 0.38f),
                Pair("CIERRE / INTERCAMBIO Y RECUENTO (Socialización de lo aprendido)", 0.22f),
                Pair("RECURSOS Y OBSERVACIONES GENERALES", 0.18f)
            )
        }

        if (esHorizontal) {
            // Layout Acostado: Dividimos en una grilla de 2x2
            val wCol = (wCard - 10f) / 2f
            // The second column starts after the first column plus a 10f gutter. (wCard - 10f) / 2
            // keeps both columns inside wCard.
            val xCol2 = mCard + wCol + 10f

            // Landscape ignores the weights in bloques and uses only the titles. Each column takes
            // its own split of hDisp, 45/55 on the left and 60/40 on the right, minus 6f per
            // block. With the 10f gap, each column fills hDisp - 2f.
            val hColIzq1 = (hDisp * 0.45f) - 6f
            val hColIzq2 = (hDisp * 0.55f) - 6f
            val hColDer1 = (hDisp * 0.60f) - 6f
            val hColDer2 = (hDisp * 0.40f) - 6f

            // Columna Izquierda
            dibujarBloque(el, cfg, mCard, curY, wCol, hColIzq1, bloques[0].first, cfg.colorPrimarioHex, cfg.colorTextoPrincipalHex)
            dibujarBloque(el, cfg, mCard, curY + hColIzq1 + 10f, wCol, hColIzq2, bloques[1].first, cfg.colorSecundarioHex, cfg.colorTextoSecundarioHex)

            // Columna Derecha
            dibujarBloque(el, cfg, xCol2, curY, wCol, hColDer1, bloques[2].first, cfg.colorPrimarioHex, cfg.colorTextoPrincipalHex)
            dibujarBloque(el, cfg, xCol2, curY + hColDer1 + 10f, wCol, hColDer2, bloques[3].first, cfg.colorSecundarioHex, cfg.colorTextoSecundarioHex)

        } else {
            // Layout Parado: Dividimos en una columna vertical gigante
            bloques.forEachIndexed { idx, (titulo, peso) ->
                val hBloque = (hDisp * peso) - 6f
                // Blocks alternate between the primary and secondary color pairs by index. Even
                // indices get the primary colors.
                val esPrimario = (idx % 2 == 0)
                val colorSec = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
                val colorTextSec = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

                el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hBloque, "#FFFFFF", 8f, colorSec, 1f, esRedondeado = true))
                el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorSec, 8f, esRedondeado = true))
                el.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo, 7f, colorTextSec, isNegrita = true, fontName = "Panton Black Caps"))

                // The filled header band is 16f tall, so the first writing line starts 16f below
                // it.
                var lineY = curY + 32f
                // Lines are spaced 16f apart and stop 8f above the block's bottom. A block shorter
                // than 40f gets no lines at all.
                while (lineY < curY + hBloque - 8f) {
                    el.add(ElementoVisual.Rectangulo(mCard + 10f, lineY, wCard - 20f, 0.6f, cfg.colorLineaHex))
                    lineY += 16f
                }
                curY += hBloque + 6f
            }
        }

        // ✨ NOMBRE DE LA PÁGINA
        val labelBoton = if (esAulaIntegrada) "Plan Diaria (A.I.)" else "Plan Diaria (Reg.)"
        return PaginaAgenda(labelBoton, el)
    }

    fun construirTablaIndicadoresInicial(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        el.agregarMarcoYPie(lienzo, cfg, "TABLA DE INDICADORES Y COTEJO • ESCALA: INICIADO (I) - EN PROCESO (EP) - CONSOLIDADO (C)")
        val curY = el.agregarCabeceraModulo(lienzo, cfg, "REGISTRO DE INDICADORES DE APRENDIZAJE", "ÁREA: ________________")

        val m = cfg.margenHoja + 8f
        val w = lienzo.ancho - (m * 2f)
        val hDisp = lienzo.alto - curY - cfg.margenHoja - 10f

        // The row count is fixed and the row height shrinks to fit. For example, hDisp = 700f
        // gives (700 - 28) / 40 = 16.8f per row.
        val calcCantFilas = 40 // Llenar hasta el fondo

        val altoCab = 28f
        val altoFila = (hDisp - altoCab) / calcCantFilas

        // This yields "01" through "40". Padding only changes 1 to 9.
        val numeracion = (1..calcCantFilas).map { it.toString().padStart(2, '0') }

        // The column fractions add up to 1.00 (0.05 + 0.32 + 4 × 0.12 + 0.15), so together they
        // span w exactly.
        dibujarTabla(
            el, m, curY, w, altoCab, altoFila, calcCantFilas,
            listOf(
                Pair("N°", 0.05f),
                Pair("NOMBRES Y APELLIDOS DEL ESTUDIANTE", 0.32f),
                Pair("INDICADOR 1\n( I - EP - C )", 0.12f),
                Pair("INDICADOR 2\n( I - EP - C )", 0.12f),
                Pair("INDICADOR 3\n( I - EP - C )", 0.12f),
                Pair("INDICADOR 4\n( I - EP - C )", 0.12f),
                Pair("OBSERVACIÓN BREVE", 0.15f)
            ),
            cfg,
            numeracion // Inyectamos el padding de ceros aquí
        )

        return PaginaAgenda("Tabla de Indicadores", el)
    }

    fun construirRegistroObservacionInicial(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda, numeroPagina: Int): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho; val h = lienzo.alto; val m = cfg.margenHoja
        el.agregarMarcoYPie(lienzo, cfg, "REGISTRO DE OBSERVACIÓN FOCALIZADA Y NO FOCALIZADA • PÁG. $numeroPagina")
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "REGISTRO ANECDÓTICO Y DE OBSERVACIÓN")

        val mCard = m + 10f
        val wCard = w - (mCard * 2)
        val hDisp = h - startY - m - 8f

        val cantFichas = 4
        val gapFichas = 10f
        // Four cards share three gaps. For example, hDisp = 600f gives (600 - 30) / 4 = 142.5f per
        // card.
        val altoFicha = (hDisp - (gapFichas * (cantFichas - 1))) / cantFichas

        var curY = startY
        for (idx in 0 until cantFichas) {
            // Even-numbered cards use the primary border color and odd-numbered ones the
            // secondary.
            val esPrimario = (idx % 2 == 0)
            val colorBorde = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex

            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoFicha, "#FFFFFF", 8f, colorBorde, 1.2f, esRedondeado = true))

            // Sub-header de la ficha
            val yTopFicha = curY + 6f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, yTopFicha, wCard * 0.45f, 12f, "ESTUDIANTE: ____________________________________", 7.5f, cfg.colorTextoOscuroHex, isNegrita = true))
            el.add(ElementoVisual.BloqueTexto(mCard + (wCard * 0.45f), yTopFicha, wCard * 0.30f, 12f, "FECHA: ___/___/_____", 7.5f, cfg.colorTextoOscuroHex, align = TextAlign.Center, isNegrita = true))

            // Casillas de verificación: Focalizada / No Focalizada
            val xCheck = mCard + (wCard * 0.75f)
            // Check 1
            el.add(ElementoVisual.Rectangulo(xCheck, yTopFicha + 1f, 8f, 8f, "TRANSPARENT", 1f, cfg.colorTextoOscuroHex, 0.8f))
            // The second box sits 60f right of the first, and its label ends 132f past xCheck.
            // Both checks stay inside the card only when wCard * 0.25 is at least 132f.
            el.add(ElementoVisual.BloqueTexto(xCheck + 12f, yTopFicha + 1f, 50f, 10f, "FOCALIZADA", 6f, cfg.colorTextoOscuroHex, isNegrita = true))
            // Check 2
            el.add(ElementoVisual.Rectangulo(xCheck + 60f, yTopFicha + 1f, 8f, 8f, "TRANSPARENT", 1f, cfg.colorTextoOscuroHex, 0.8f))
            el.add(ElementoVisual.BloqueTexto(xCheck + 72f, yTopFicha + 1f, 60f, 10f, "NO FOCALIZADA", 6f, cfg.colorTextoOscuroHex, isNegrita = true))

            // Líneas para el registro de la observación
            val yDesc = yTopFicha + 18f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, yDesc, wCard - 16f, 11f, "REGISTRO DE LA OBSERVACIÓN:", 7f, colorBorde, isNegrita = true))

            var lineY = yDesc + 16f
            // Ruled lines stop 28f above the card bottom, which leaves room for the analysis row
            // placed 20f above the bottom.
            while (lineY < curY + altoFicha - 28f) {
                el.add(ElementoVisual.Rectangulo(mCard + 8f, lineY, wCard - 16f, 0.6f, cfg.colorLineaHex))
                lineY += 15f
            }

            val yAnalisis = curY + altoFicha - 20f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, yAnalisis, 75f, 11f, "ANÁLISIS / ACCIÓN:", 6.8f, colorBorde, isNegrita = true))
            // The underline starts 80f in, just past the 75f-wide label, and is placed 8f down to
            // sit on its baseline.
            el.add(ElementoVisual.Rectangulo(mCard + 80f, yAnalisis + 8f, wCard - 90f, 0.6f, cfg.colorLineaHex))

            curY += altoFicha + gapFichas
        }

        return PaginaAgenda("Registro Observación ($numeroPagina)", el)
    }
    fun construirFichaSeguimientoAulaIntegrada(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda, numeroPagina: Int): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho; val h = lienzo.alto; val m = cfg.margenHoja
        el.agregarMarcoYPie(lienzo, cfg, "FICHA DE ATENCIÓN INDIVIDUALIZADA Y ADAPTACIONES CURRICULARES (NEE) • PÁG. $numeroPagina")
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "SEGUIMIENTO DE CASOS ESPECIALES / NEE")

        val mCard = m + 10f
        val wCard = w - (mCard * 2)
        val hDisp = h - startY - m - 8f
        val cantFichas = 2
        val gapFichas = 14f
        // Two cards share a single 14f gap, so each card gets half of what remains of hDisp.
        val altoFicha = (hDisp - (gapFichas * (cantFichas - 1))) / cantFichas

        var curY = startY
        for (idx in 0 until cantFichas) {
            val esPrimario = (idx % 2 == 0)
            val colorHeader = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorTextHeader = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoFicha, "#FFFFFF", 8f, colorHeader, 1.2f, esRedondeado = true))
            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 18f, colorHeader, 8f, esRedondeado = true))
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, curY + 3.5f, wCard - 20f, 12f, "EXPEDIENTE DE ATENCIÓN INDIVIDUAL", 7.5f, colorTextHeader, isNegrita = true, fontName = "Panton Black Caps"))

            // Datos del estudiante
            val yDatos = curY + 26f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yDatos, wCard * 0.65f, 12f, "NOMBRES Y APELLIDOS: __________________________________________", 7.5f, cfg.colorTextoOscuroHex, isNegrita = true))
            el.add(ElementoVisual.BloqueTexto(mCard + (wCard * 0.65f), yDatos, wCard * 0.35f, 12f, "EDAD: _____   GRADO: _______", 7.5f, cfg.colorTextoOscuroHex, align = TextAlign.Right, isNegrita = true))

            val yDiag = yDatos + 16f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yDiag, wCard - 20f, 12f, "DIAGNÓSTICO CLÍNICO O PEDAGÓGICO: ______________________________________________________________", 7.5f, cfg.colorTextoOscuroHex, isNegrita = true))

            val yLineas1 = yDiag + 22f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yLineas1, wCard - 20f, 11f, "ADAPTACIONES CURRICULARES (SIGNIFICATIVAS Y NO SIGNIFICATIVAS):", 7f, colorHeader, isNegrita = true))
            var lineY = yLineas1 + 16f
            // These sections draw a fixed 3 and 4 lines regardless of card height. The last line
            // lands 190f below the card top.
            for (i in 0 until 3) { el.add(ElementoVisual.Rectangulo(mCard + 10f, lineY, wCard - 20f, 0.6f, cfg.colorLineaHex)); lineY += 15f }

            val yLineas2 = lineY + 4f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yLineas2, wCard - 20f, 11f, "AVANCES Y RECOMENDACIONES PARA EL HOGAR / AULA REGULAR:", 7f, colorHeader, isNegrita = true))
            var lineY2 = yLineas2 + 16f
            for (i in 0 until 4) { el.add(ElementoVisual.Rectangulo(mCard + 10f, lineY2, wCard - 20f, 0.6f, cfg.colorLineaHex)); lineY2 += 15f }

            // Firma conjunta (Docente especialista - Docente de aula - Representante)
            val yFirmas = curY + altoFicha - 16f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yFirmas, wCard - 20f, 11f, "DOCENTE ESPECIALISTA: ______________________  DOCENTE AULA: ______________________  REPRESENTANTE: ______________________", 6f, cfg.colorTextoGrisHex, align = TextAlign.Center, isNegrita = true))

            curY += altoFicha + gapFichas
        }

        return PaginaAgenda("Ficha NEE ($numeroPagina)", el)
    }
}
