package com.solnorio.obtatec.productos.agendas

import com.solnorio.obtatec.renderizarTextoPantonPng

object AgendasManager {

    /**
     * Ensambla la página de resumen estadístico del consejo de sección.
     */
    fun construirEstadisticasBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        momentoNumero: Int = 1,
        docenteNombre: String = "",
        asignatura: String = "",
        anioEscolar: String = "",
        seccionesPrellenadas: List<AsignacionSeccionBachiller> = emptyList(),
        numeroCopia: Int = 1
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        // Moments 1 to 3 are shown as Roman numerals; any other value is printed as digits.
        val romano = when (momentoNumero) {
            1 -> "I"
            2 -> "II"
            3 -> "III"
            else -> momentoNumero.toString()
        }

        // 1. Fondo, Marco exterior y Cintillo de footers
        el.agregarMarcoYPie(lienzo, cfg, "RESUMEN ESTADÍSTICO DE RENDIMIENTO • $romano MOMENTO • CONSEJO DE SECCIÓN")

        // 2. Títulos jerárquicos
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = path1 != null && path1.isNotBlank()

        // Caja compacta pegada al borde superior
        val yTitulo1 = m + (if (esHorizontal) 6f else 10f)

        // "CONSEJO DE SECCIÓN" — caja compacta
        val ancho2T = 180f
        val alto2T = 17f

        val base642 = generarImagenTituloEspecial("CONSEJO DE SECCIÓN", ancho2T, alto2T, 11f, "#1E293B", cfg)
        if (!base642.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(w/2f - ancho2T/2f, yTitulo1, ancho2T, alto2T, base642, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(w/2f - ancho2T/2f, yTitulo1, ancho2T, alto2T, "CONSEJO DE SECCIÓN", 11f, "#1E293B", esBold = true, align = androidx.compose.ui.text.style.TextAlign.Center, fontOverrideName = "Panton Black Caps"))
        }

        // "RESUMEN ESTADÍSTICO" — píldora compacta
        val yTitulo2 = yTitulo1 + alto2T + 3f
        val ancho3T = 230f
        val alto3T = 25f

        // A corner radius of half the height rounds the ends fully into a pill.
        el.add(ElementoVisual.Rectangulo(w/2f - ancho3T/2f, yTitulo2, ancho3T, alto3T, cfg.colorPrimarioHex, alto3T/2f, alpha = 0.25f, esRelleno = true))

        val base643 = generarImagenTituloEspecial("RESUMEN ESTADÍSTICO", ancho3T, alto3T, 15f, "#1E293B", cfg)
        if (!base643.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(w/2f - ancho3T/2f, yTitulo2, ancho3T, alto3T, base643, 0f, true))
        } else {
            // The fallback text is moved down 4 and shortened by 4, so it stays inside the pill.
            el.add(ElementoVisual.BloqueTexto(w/2f - ancho3T/2f, yTitulo2 + 4f, ancho3T, alto3T - 4f, "RESUMEN ESTADÍSTICO", 15f, "#1E293B", esBold = true, align = androidx.compose.ui.text.style.TextAlign.Center, fontOverrideName = "Panton Black Caps"))
        }

        // 3. Divisor de llaves
        val yPos2 = yTitulo2 + alto3T + 9f
        // The two 45-wide bars span -60..-15 and +15..+60 around the centre, leaving a 30-wide gap
        // for the accent drawn at w/2.
        el.add(ElementoVisual.Rectangulo(w/2f - 60f, yPos2, 45f, 1.2f, "#1E293B", cornerRadiusPt = 1f, esRelleno = true))
        el.add(ElementoVisual.Rectangulo(w/2f + 15f, yPos2, 45f, 1.2f, "#1E293B", cornerRadiusPt = 1f, esRelleno = true))
        el.inyectarAcentoDivisor(w/2f, yPos2, 12f, cfg.colorSecundarioHex, cfg)

        // 4. Bloque de metadatos de identificación institucional
        val y2 = yPos2 + 10f
        val contX = m + 8f
        val contAnc = w - (contX * 2f)

        val txtDoc = if (docenteNombre.isNotBlank()) docenteNombre else "____________________________________"
        val txtAsig = if (asignatura.isNotBlank()) asignatura else "______________________________"

        el.add(ElementoVisual.Rectangulo(contX, y2, contAnc, 36f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, esRelleno = true))
        el.add(ElementoVisual.BloqueTexto(contX + 8f, y2 + 4.5f, contAnc - 16f, 12f, "PROFESOR(A): $txtDoc   •   ÁREA / ASIGNATURA: $txtAsig", 7.3f, cfg.colorTextoOscuroHex, esBold = true))

        el.add(ElementoVisual.Rectangulo(contX + 8f, y2 + 18f, contAnc - 16f, 0.5f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(contX + 8f, y2 + 22f, contAnc - 16f, 12f, "MOMENTO PEDAGÓGICO: [  $romano MOMENTO  ]     •     AÑO ESCOLAR: $anioEscolar     •     ESCALA: 01 AL 20 PUNTOS", 7.2f, cfg.colorTextoOscuroHex, esBold = true))

        // 5. Construcción dinámica de la Matriz
        val y3 = y2 + 44f

        // This reserves the footer box height (64 or 80, the same values as hFooter) plus 18. Both
        // places must change together, or the table overlaps the legends.
        val maxY = if (esHorizontal) h - m - 64f - 18f else h - m - 80f - 18f
        val maxLen = maxY - y3

        val filas = 12
        val altTitTabla = 24f
        // The twelve rows share the height left between the metadata block and the footer. For
        // example, a portrait page 792 tall with margin 20 gives y3 = 138 and maxY = 674, so
        // altCel = (536 - 24) / 12 ≈ 42.7.
        val altCel = (maxLen - altTitTabla) / filas

        // These produce the labels "01" to "12".
        val numeracion = (1..filas).map { it.toString().padStart(2, '0') }

        val cabeceraTabla = listOf(
            "N°" to 0.05f,
            "CURSO / SECCIÓN" to 0.16f,
            "MATRÍCULA\nINSCRITA" to 0.09f,
            "EVALUADOS\n(V | H | T)" to 0.10f,
            "INASIST.\n(S/N)" to 0.08f,
            "APROBADOS\n(10-20 PTS)" to 0.11f,
            "% APROB." to 0.08f,
            "APLAZADOS\n(01-09 PTS)" to 0.11f,
            "% APLAZ." to 0.08f,
            "MÁX | MÍN" to 0.08f,
            "PROMEDIO\nSECCIÓN" to 0.06f
        )

        dibujarTabla(el, contX, y3, contAnc, altTitTabla, altCel, filas, cabeceraTabla, cfg, numeracion)

        // Inyectar los textos curso+sección en la columna 2 de cada fila
        val totalPesosP = cabeceraTabla.sumOf { it.second.toDouble() }.toFloat()
        val colWidthsP = cabeceraTabla.map { it.second / totalPesosP * contAnc }
        val xColCursoSeccion = contX + colWidthsP[0]
        val wColCursoSeccion = colWidthsP[1]

        // Sections beyond the 12 rows are dropped, and an empty list leaves every row blank.
        seccionesPrellenadas.take(filas).forEachIndexed { i, secItem ->
            val rowTopY = y3 + altTitTabla + (i * altCel)
            val textoCurso = "${secItem.anioCurso} '${secItem.seccion}'".trim()
            if (textoCurso.isNotBlank()) {
                el.add(ElementoVisual.BloqueTexto(
                    xY = xColCursoSeccion + 2f,
                    yY = rowTopY + (altCel / 2f) - 5f,
                    wPt = wColCursoSeccion - 4f,
                    hPt = 11f,
                    texto = textoCurso,
                    tamanioFuentePt = 7.3f,
                    colorHex = cfg.colorTextoOscuroHex,
                    esBold = true,
                    align = androidx.compose.ui.text.style.TextAlign.Center
                ))
            }
        }

        // 6. Leyendas Informativas finales (Distribución y Entrega)
        val yFinal = y3 + altTitTabla + (filas * altCel) + 8f
        val espaciado = 10f
        val wLeyendas = contAnc * 0.58f
        val wAcuse = contAnc - wLeyendas - espaciado
        val hFooter = if (esHorizontal) 64f else 80f

        // a) Recuadro izquierdo (Distribución Cuantitativa)
        el.add(ElementoVisual.Rectangulo(contX, yFinal, wLeyendas, hFooter, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f, esRelleno = true))
        el.add(ElementoVisual.Rectangulo(contX, yFinal, wLeyendas, 15f, cfg.colorSecundarioHex, 8f, esRelleno = true))
        el.add(ElementoVisual.BloqueTexto(contX + 8f, yFinal + 2.5f, wLeyendas - 16f, 11f, "DISTRIBUCIÓN CUANTITATIVA POR ESCALAS", 6.9f, cfg.colorTextoSecundarioHex, esBold = true, align = androidx.compose.ui.text.style.TextAlign.Center, fontOverrideName = "Panton Black Caps"))

        val rangos = listOf(
            "• 01 a 09 pts (Deficiente / Aplazado): [ _____ ] est.  ( _____ % )",
            "• 10 a 13 pts (Regular / Aprobado):    [ _____ ] est.  ( _____ % )",
            "• 14 a 17 pts (Bueno / Muy Bueno):     [ _____ ] est.  ( _____ % )",
            "• 18 a 20 pts (Excelente / Destacado): [ _____ ] est.  ( _____ % )"
        )
        var curYRange = yFinal + 20f
        // The four ranges are spread evenly below the 15-high header band: (80 - 22) / 4 = 14.5
        // per line in portrait, and (64 - 22) / 4 = 10.5 in landscape.
        val stepSpace = (hFooter - 22f) / rangos.size
        rangos.forEach { txt ->
            el.add(ElementoVisual.BloqueTexto(contX + 8f, curYRange, wLeyendas - 16f, 11f, txt, 7.1f, cfg.colorTextoOscuroHex, esBold = true))
            curYRange += stepSpace
        }

        // b) Recuadro derecho (Entrega y Recepción Oficial)
        val xAcuse = contX + wLeyendas + espaciado
        el.add(ElementoVisual.Rectangulo(xAcuse, yFinal, wAcuse, hFooter, "#FFFFFF", 8f, cfg.colorPrimarioHex, 1f, esRelleno = true))
        el.add(ElementoVisual.Rectangulo(xAcuse, yFinal, wAcuse, 15f, cfg.colorPrimarioHex, 8f, esRelleno = true))
        el.add(ElementoVisual.BloqueTexto(xAcuse + 6f, yFinal + 2.5f, wAcuse - 12f, 11f, "ENTREGA Y RECEPCIÓN OFICIAL", 6.9f, cfg.colorTextoPrincipalHex, esBold = true, align = androidx.compose.ui.text.style.TextAlign.Center, fontOverrideName = "Panton Black Caps"))

        val yFirmas = yFinal + hFooter - 24f
        // Subtracting 24 leaves 8 at the left edge, 8 between the two signature lines and 8 at the
        // right edge.
        val anchoF = (wAcuse - 24f) / 2f

        el.add(ElementoVisual.Rectangulo(xAcuse + 8f, yFirmas, anchoF, 0.6f, cfg.colorLineaHex))
        el.add(ElementoVisual.Rectangulo(xAcuse + 16f + anchoF, yFirmas, anchoF, 0.6f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(xAcuse + 8f, yFinal + hFooter - 24f + 3f, anchoF, 18f, "DOCENTE DEL ÁREA\nFIRMA", 6.2f, cfg.colorTextoGrisHex, esBold = true, align = androidx.compose.ui.text.style.TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xAcuse + 16f + anchoF, yFinal + hFooter - 24f + 3f, anchoF, 18f, "CONTROL DE ESTUDIOS\nRECIBIDO / SELLO", 6.2f, cfg.colorTextoGrisHex, esBold = true, align = androidx.compose.ui.text.style.TextAlign.Center))

        // Nombre de página con el momento y el número de copia
        val sufijoPag = " ($romano Momento - Copia $numeroCopia)"
        return PaginaAgenda(
            "Estadística Lapso$sufijoPag",
            el
        )
    }

    fun generarImagenTituloEspecial(
        texto: String,
        anchoPt: Float,
        altoPt: Float,
        tamanioPt: Float,
        colorHex: String,
        cfg: ConfigDiseuf1oAgenda
    ): String? {
        if (texto.isBlank()) return null
        // Without title font bytes there is no image, and callers draw a text block instead.
        val bytesFuente = obtenerBytesFuenteTitulo(cfg) ?: return null
        val fontHash   = bytesFuente.contentHashCode()
        // Sizes are truncated to Int, so 11.0f and 11.9f share one entry. The font hash makes a
        // change of title font produce a new key instead of reusing stale images.
        val claveCache = "$texto|${anchoPt.toInt()}|${altoPt.toInt()}|${tamanioPt.toInt()}|$colorHex|$fontHash"

        // A failed render is cached as an empty string, so the same key is not rendered again;
        // takeIf turns that empty entry back into null so callers fall back to plain text.
        return RenderCache.textoPngCache.getOrPut(claveCache) {
            renderizarTextoPantonPng(texto, anchoPt, altoPt, tamanioPt, colorHex, bytesFuente) ?: ""
        }.takeIf { it.isNotBlank() }
    }

    // =========================================================================
    // A) MARCA DE AGUA PARA LA VISTA PREVIA
    // =========================================================================

    fun aplicarMarcaAguaVistaPrevia(
        paginas: List<PaginaAgenda>,
        lienzo: DimensionLienzo,
        textoPrincipal: String = "LOUSM",
        textoSecundario: String = "MUESTRA DOCENTE • PROHIBIDA SU IMPRESIÓN"
    ): List<PaginaAgenda> {
        // El elemento de marca de agua se construye una sola vez y se
        // reutiliza en todas las páginas.
        val sello = ElementoVisual.MarcaAguaLousm(
            0f, 0f, lienzo.ancho, lienzo.alto,
            textoPrincipal, textoSecundario, 0.68f
        )
        // The same sello instance is appended at the end of every page's element list. The input
        // pages are left unchanged, and copies are returned.
        return paginas.map { pagina ->
            pagina.copy(elementos = pagina.elementos + sello)
        }
    }
}
