package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

object AgendasManager {

    /**
     * Construye la Página de la Escala de Estimación (20 Puntos) para la agenda.
     */
    fun construirEscalaEstimacionBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        seccionInfo: AsignacionSeccionBachiller? = null,
        numeroCopia: Int = 1
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val anchoLienzo = lienzo.ancho
        val altoLienzo = lienzo.alto
        val margen = cfg.margenHoja

        val esModoHorizontal = anchoLienzo > altoLienzo

        // Built when either the year or the section has text; when it stays empty, the page title
        // falls back to showing only the copy number.
        val seccionLimpia = if (seccionInfo != null && (!seccionInfo.anioCurso.isNullOrBlank() || !seccionInfo.seccion.isNullOrBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else {
            ""
        }

        elementos.agregarMarcoYPie(lienzo, cfg, "INSTRUMENTO DE EVALUACIÓN • ESCALA DE ESTIMACIÓN (20 PUNTOS)")

        // Blank paths and the literal text "null" are both treated as no path.
        val pathLimpio = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val hasDoodles = !pathLimpio.isNullOrBlank()

        val centroX = anchoLienzo / 2f
        // Landscape pages start 4 points higher than portrait pages to save vertical space.
        var currentY = if (esModoHorizontal) margen + 6f else margen + 10f

        val tituloTop = "INSTRUMENTO EVALUATIVO"
        val imgTop = generarImagenTituloEspecial(tituloTop, 180f, 17f, 11f, "#1E293B", cfg)
        // When the title image can't be generated, the same box is filled with plain text instead.
        if (!imgTop.isNullOrBlank()) {
            // 90 is half of the 180 width, so the image is centred on centroX.
            elementos.add(ElementoVisual.Imagen(centroX - 90f, currentY, 180f, 17f, imgTop, 0f, true))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - 90f, currentY, 180f, 17f, tituloTop, 11f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        currentY += 17f + 3f

        val tituloPrincipal = "ESCALA DE ESTIMACIÓN"
        val pillWidth = 230f
        val pillHeight = 25f
        val pillX = centroX - (pillWidth / 2f)
        val pillY = currentY

        elementos.add(ElementoVisual.Rectangulo(pillX, pillY, pillWidth, pillHeight, cfg.colorPrimarioHex, pillHeight / 2f, esFlotante = true, opacidad = 0.25f))

        val imgTituloPrincipal = generarImagenTituloEspecial(tituloPrincipal, pillWidth, pillHeight, 15f, "#1E293B", cfg)
        if (!imgTituloPrincipal.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(pillX, pillY, pillWidth, pillHeight, imgTituloPrincipal, 0f, true))
        } else {
            // The text is moved down 4 points and made 4 shorter so it stays inside the pill band.
            elementos.add(
                ElementoVisual.BloqueTexto(
                    x = pillX,
                    y = pillY + 4f,
                    ancho = pillWidth,
                    alto = pillHeight - 4f,
                    texto = tituloPrincipal,
                    tamanioFuente = 15f,
                    colorHex = "#1E293B",
                    negrita = true,
                    alineacionCentrada = TextAlign.Center,
                    nombreFuente = "Panton Black Caps"
                )
            )
        }
        currentY += pillHeight + 9f

        val lineaAcento2Width = 45f
        val separacionLineas2 = 15f
        // The two rules leave a 30-point gap around the centre accent; with centroX 300, the left
        // one spans 240–285 and the right one 315–360.
        val inicioX2 = centroX - separacionLineas2 - lineaAcento2Width

        elementos.add(ElementoVisual.Rectangulo(inicioX2, currentY, lineaAcento2Width, 1.2f, "#1E293B", 1f, esFlotante = true))
        elementos.add(ElementoVisual.Rectangulo(centroX + separacionLineas2, currentY, lineaAcento2Width, 1.2f, "#1E293B", 1f, esFlotante = true))
        elementos.inyectarAcentoDivisor(
            centroX, currentY, 12f, cfg.colorSecundarioHex, cfg
        )
        currentY += 10f

        val cardX = margen + 10f
        // The inset of margen + 10 is taken from both sides, so the card stays centred.
        val cardWidth = anchoLienzo - (margen + 10f) * 2f

        // Missing or blank values print as underscores so they can be filled in by hand.
        val valAsignatura = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val valAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val valSeccion = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        elementos.add(ElementoVisual.Rectangulo(cardX, currentY, cardWidth, 36f, "#FFFFFF", 6f, borde = cfg.colorPrimarioHex, grosorBorde = 1f, esFlotante = true))
        elementos.add(ElementoVisual.BloqueTexto(cardX + 8f, currentY + 4.5f, cardWidth - 16f, 12f, "ÁREA: $valAsignatura   •   AÑO: $valAnio   •   SECCIÓN: $valSeccion   •   MOMENTO: [ ___ ]", 7.3f, cfg.colorTextoOscuroHex, true))
        elementos.add(ElementoVisual.Rectangulo(cardX + 8f, currentY + 18f, cardWidth - 16f, 0.5f, cfg.colorLineaHex))
        elementos.add(ElementoVisual.BloqueTexto(cardX + 8f, currentY + 22f, cardWidth - 16f, 12f, "ACTIVIDAD / ESTRATEGIA: _____________________________________________   FECHA: ___/___/_____", 7.2f, cfg.colorTextoOscuroHex, true))
        currentY += 36f + 6f

        val criteriosAlto = 34f
        elementos.add(ElementoVisual.Rectangulo(cardX, currentY, cardWidth, criteriosAlto, "#FFFFFF", 6f, borde = cfg.colorSecundarioHex, grosorBorde = 0.9f, esFlotante = true))
        elementos.add(ElementoVisual.Rectangulo(cardX, currentY, cardWidth, 14f, cfg.colorSecundarioHex, 6f, esFlotante = true))
        elementos.add(ElementoVisual.BloqueTexto(cardX + 6f, currentY + 2f, cardWidth - 12f, 10f, "CRITERIOS DE EVALUACIÓN (TOTAL: 20 PUNTOS)", 6.8f, cfg.colorTextoSecundarioHex, true, alineacionCentrada = TextAlign.Center, nombreFuente = "Panton Black Caps"))

        val criteriosTexto = "C1: ________________ [__pt]   C2: ________________ [__pt]   C3: ________________ [__pt]   C4: ________________ [__pt]   C5: ________________ [__pt]"
        elementos.add(ElementoVisual.BloqueTexto(cardX + 6f, currentY + 18f, cardWidth - 12f, 12f, criteriosTexto, 6.7f, cfg.colorTextoOscuroHex, true, TextAlign.Center))

        currentY += criteriosAlto + 8f
        // Height left for the table after the bottom margin and 36 more points kept clear below
        // it.
        val alturaDisponibleEnLienzo = altoLienzo - currentY - margen - 24f - 12f
        
        val filas = 35
        val cabeceraTabla = 20f
        // The 35 rows share what remains after the header; 720 available gives (720 − 20) / 35 =
        // 20 per row.
        val altoFilaTabla = (alturaDisponibleEnLienzo - cabeceraTabla) / filas

        val titulosEscala = (1..filas).map { it.toString().padStart(2, '0') }
        // The width fractions add up to exactly 1.0: 0.05 + 0.35 + 5 × 0.08 + 0.09 + 0.11.
        val columnasEscala = listOf(
            "N°" to 0.05f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.35f,
            "C1\n(__p)" to 0.08f,
            "C2\n(__p)" to 0.08f,
            "C3\n(__p)" to 0.08f,
            "C4\n(__p)" to 0.08f,
            "C5\n(__p)" to 0.08f,
            "TOTAL\n01-20" to 0.09f,
            "FIRMA / OBS." to 0.11f
        )

        dibujarTabla(elementos, cardX, currentY, cardWidth, cabeceraTabla, altoFilaTabla, filas, columnasEscala, cfg, titulosEscala)

        // This must match the height passed to dibujarTabla so the signature line sits right under
        // the table.
        currentY += cabeceraTabla + (filas * altoFilaTabla) + 6f
        val firmaTexto = "DOCENTE EVALUADOR: __________________________________   FIRMA: ___________________   FECHA: ___/___/_____"
        elementos.add(ElementoVisual.BloqueTexto(cardX + 10f, currentY + 4f, cardWidth - 20f, 12f, firmaTexto, 7f, cfg.colorTextoGrisHex, true, TextAlign.Center))

        val tSecc = if (seccionLimpia.isNotBlank()) " ($seccionLimpia - Copia $numeroCopia)" else " ($numeroCopia)"
        return PaginaAgenda("Escala Estimación$tSecc", elementos)
    }
}
