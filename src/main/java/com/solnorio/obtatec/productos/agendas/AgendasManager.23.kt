package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

object AgendasManager {

    // ====================================================================================================
    // ACTA DE EVALUACIÓN DE REVISIÓN (BACHILLERATO - RGLOE)
    // ====================================================================================================
    fun construirActaRevisionBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        seccionInfo: AsignacionSeccionBachiller? = null,
        numeroCopia: Int = 1
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val anchoDoc = lienzo.ancho
        val altoDoc = lienzo.alto
        val margen = cfg.margenHoja
        val esHorizontal = anchoDoc > altoDoc

        // 1. ETIQUETA DE SECCIÓN PARA EL TÍTULO DE LA PÁGINA
        val infoSeccion = if (seccionInfo != null && (!seccionInfo.anioCurso.isNullOrBlank() || !seccionInfo.seccion.isNullOrBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""

        // 2. MARCO Y PIE DE PÁGINA
        elementos.agregarMarcoYPie(lienzo, cfg, "ACTA DE EVALUACIÓN DE REVISIÓN (RGLOE) • PERÍODO FINAL")

        // A literal "null" string counts as no drawing, just like a blank value.
        val dibujoBase64 = cfg.draw1Path?.takeIf { !it.isNullOrBlank() && it != "null" }
        val tieneDoodles = !dibujoBase64.isNullOrBlank()

        val centroX = anchoDoc / 2f

        // 3. ENCABEZADO
        var yActual = if (esHorizontal) margen + 6f else margen + 10f

        // Subtítulo principal
        val wigSub = 180f
        val higSub = 17f
        val b64Sub = generarImagenTituloEspecial("EVALUACIÓN EXTRAORDINARIA", wigSub, higSub, 11f, "#1E293B", cfg)
        if (!b64Sub.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - (wigSub / 2f), yActual, wigSub, higSub, b64Sub, 0f, true))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - (wigSub / 2f), yActual, wigSub, higSub, "EVALUACIÓN EXTRAORDINARIA", 11f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        yActual += (higSub + 3f)

        // Píldora Principal (Brand Color)
        val wigPill = 230f
        val higPill = 25f
        // A corner radius of half the height gives the pill fully rounded ends.
        elementos.add(ElementoVisual.Rectangulo(centroX - (wigPill / 2f), yActual, wigPill, higPill, cfg.colorPrimarioHex, higPill / 2f, shadowEnabled = true, shadowYOffset = 0.25f))
        val b64Pill = generarImagenTituloEspecial("ACTA DE REVISIÓN", wigPill, higPill, 16f, "#1E293B", cfg)
        if (!b64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - (wigPill / 2f), yActual, wigPill, higPill, b64Pill, 0f, true))
        } else {
            // The text fallback is shifted down 4f and shortened by the same amount so it sits
            // inside the pill instead of spilling past its bottom.
            elementos.add(ElementoVisual.BloqueTexto(centroX - (wigPill / 2f), yActual + 4f, wigPill, higPill - 4f, "ACTA DE REVISIÓN", 16f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        yActual += higPill + 9f

        // Línea decorativa doble y acento divisor central
        val wLineaCorta = 45f
        val anchoGap = 30f
        // The 30f gap equals twice the 15f offset, so both short lines sit symmetric around
        // centroX. The 12f accent fits inside that gap.
        val xIzqInicio = centroX - 15f - wLineaCorta
        elementos.add(ElementoVisual.Rectangulo(xIzqInicio, yActual, wLineaCorta, 1.2f, "#1E293B", 1f, shadowEnabled = true))
        elementos.add(ElementoVisual.Rectangulo(xIzqInicio + wLineaCorta + anchoGap, yActual, wLineaCorta, 1.2f, "#1E293B", 1f, shadowEnabled = true))
        elementos.inyectarAcentoDivisor(centroX, yActual, 12f, cfg.colorSecundarioHex, cfg)
        yActual += 10f

        // 4. INFORMACIÓN DE LA ASIGNATURA / SECCIÓN
        val xContent = margen + 10f
        // xContent already includes the margin, so doubling it keeps the left and right insets
        // equal.
        val wContent = anchoDoc - (xContent * 2f)

        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val txtSec = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        elementos.add(ElementoVisual.Rectangulo(xContent, yActual, wContent, 36f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, shadowEnabled = true))
        elementos.add(ElementoVisual.BloqueTexto(
            xContent = xContent + 8f, yContent = yActual + 4.5f, wContent = wContent - 16f, hContent = 12f,
            texto = "ÁREA DE FORMACIÓN: $txtAsig     •     AÑO: $txtAnio     •     SECCIÓN: $txtSec",
            tamanioFuente = 7.3f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        // Línea divisoria interna informativa de asignatura
        elementos.add(ElementoVisual.Rectangulo(xContent + 8f, yActual + 18f, wContent - 16f, 0.5f, cfg.colorLineaHex))

        elementos.add(ElementoVisual.BloqueTexto(
            xContent = xContent + 8f, yContent = yActual + 22f, wContent = wContent - 16f, hContent = 12f,
            texto = "FECHA DE APLICACIÓN: _____ / _____ / ________     HORA: ________     LUGAR / AULA: ________________",
            tamanioFuente = 7.2f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        yActual += 44f

        // 5. TABLA CENTRAL DE REVISIÓN (CON HUECOS POR LINEA)
        val hBloqueInferior = if (esHorizontal) 64f else 78f
        // Whatever height is left after the header, the margin, the bottom block and 18f of
        // spacing goes to the table, so the rows stretch to fill the page. This must stay larger
        // than hCabecera, or hFilaDinamo comes out zero or negative.
        val hDisp = altoDoc - yActual - margen - hBloqueInferior - 18f
        val numFilasReales = 18

        val hCabecera = 22f
        // For example, with hDisp = 400, each row is (400 - 22) / 18 = 21.
        val hFilaDinamo = (hDisp - hCabecera) / numFilasReales.toFloat()

        // Generar numeración para llenado manual
        val filasNumeradas = (1..numFilasReales).map { it.toString().padStart(2, '0') }

        // The width fractions add up to exactly 1.00, so the columns span all of wContent. Keep
        // that sum if a column is added or resized.
        val colsRevision = listOf(
            "N°" to 0.05f,
            "CÉDULA" to 0.16f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.33f,
            "DEF.\nREGULAR" to 0.09f,
            "NOTA REVISIÓN\n(NÚMERO)" to 0.12f,
            "CALIFICACIÓN\nEN LETRAS" to 0.14f,
            "RESULTADO\n(APROB / APLAZ)" to 0.11f
        )

        dibujarTabla(
            elementos = elementos,
            xInicio = xContent,
            yInicio = yActual,
            anchoContainer = wContent,
            hCab = hCabecera,
            hFila = hFilaDinamo,
            numFilas = numFilasReales,
            headers = colsRevision,
            cfg = cfg,
            dataLinear = filasNumeradas
        )

        // This advance must match the height dibujarTabla occupies: the header plus all rows, then
        // an 8f gap before the jury box.
        yActual += hCabecera + (numFilasReales * hFilaDinamo) + 8f

        // 6. RECUADRO DE JURADO EXAMINADOR Y APROBACIÓN
        elementos.add(ElementoVisual.Rectangulo(xContent, yActual, wContent, hBloqueInferior, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f, shadowEnabled = true))
        // The header strip uses the same corner radius as the box, so it overlays the box's
        // rounded top cleanly.
        elementos.add(ElementoVisual.Rectangulo(xContent, yActual, wContent, 15f, cfg.colorSecundarioHex, 8f, shadowEnabled = true))
        elementos.add(ElementoVisual.BloqueTexto(
            xContent = xContent + 8f, yContent = yActual + 2.5f, wContent = wContent - 16f, hContent = 11f,
            texto = "JURADO EXAMINADOR Y APROBACIÓN DE RESULTADOS", tamanioFuente = 6.9f, colorHex = cfg.colorTextoSecundarioHex, esNegrita = true, alineacion = TextAlign.Center, fontFamily = "Panton Black Caps"
        ))

        // Fila de firmas internas
        val xF1 = xContent + 8f
        // Three equal signature slots fit in wContent minus 32f, which is an 8f inset on each side
        // plus two 8f gaps. For example, wContent 500 gives slots of 156.
        val wF3 = (wContent - 32f) / 3f
        // The signature lines sit 24f above the box bottom. Their 18f labels start 3f below the
        // line, which leaves 3f of padding at the bottom.
        val yFirmas = yActual + hBloqueInferior - 24f

        elementos.add(ElementoVisual.Rectangulo(xF1, yFirmas, wF3, 0.6f, cfg.colorLineaHex))
        elementos.add(ElementoVisual.Rectangulo(xF1 + wF3 + 8f, yFirmas, wF3, 0.6f, cfg.colorLineaHex))
        elementos.add(ElementoVisual.Rectangulo(xF1 + (wF3 * 2) + 16f, yFirmas, wF3, 0.6f, cfg.colorLineaHex))

        elementos.add(ElementoVisual.BloqueTexto(xF1, yFirmas + 3f, wF3, 18f, "DOCENTE ESPECIALISTA\nC.I: ____________________", 6.3f, cfg.colorTextoGrisHex, true, TextAlign.Center))
        elementos.add(ElementoVisual.BloqueTexto(xF1 + wF3 + 8f, yFirmas + 3f, wF3, 18f, "DOCENTE VOCAL / JURADO\nC.I: ____________________", 6.3f, cfg.colorTextoGrisHex, true, TextAlign.Center))
        elementos.add(ElementoVisual.BloqueTexto(xF1 + (wF3 * 2) + 16f, yFirmas + 3f, wF3, 18f, "COORD. DE EVALUACIÓN\nFIRMA Y SELLO", 6.3f, cfg.colorTextoGrisHex, true, TextAlign.Center))

        // Without section data, the title carries only the copy number.
        val sufijo = if (infoSeccion.isNotBlank()) " ($infoSeccion - Copia $numeroCopia)" else " ($numeroCopia)"

        return PaginaAgenda("Acta de Revisión$sufijo", elementos)
    }

}
