package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.text.style.TextAlign

@StabilityInferred(parameters = 0)
object AgendasManager {

    fun construirListaCotejoBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        seccionInfo: AsignacionSeccionBachiller? = null,
        numeroCopia: Int = 1
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja

        val esHorizontal = w > h

        // The label is empty only when both year and section are blank. trim drops the leading
        // space when only the year is blank, giving "'A'".
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""
        
        // 1. HOJA Y MARCO
        el.agregarMarcoYPie(lienzo, cfg, "INSTRUMENTO DE EVALUACIÓN • LISTA DE COTEJO (20 PUNTOS)")

        // 2. ENCABEZADO COMPRIMIDO
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = path1 != null && path1.isNotBlank()
        val centroX = w / 2f
        val yBase = if (esHorizontal) m + 6f else m + 10f

        // Título superior reducido
        val wTop = 180f
        val hTop = 17f
        
        val base64Top = generarImagenTituloEspecial("VERIFICACIÓN DE LOGROS", wTop, hTop, 11f, "#1E293B", cfg)
        // A null or blank image result falls back to a plain text block in the same box.
        if (!base64Top.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top, borderRadius = 0f, bold = true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "VERIFICACIÓN DE LOGROS", 11f, "#1E293B", bold = true, align = TextAlign.Center, fontFamily = "Panton Black Caps"))
        }

        // Píldora
        val yPill = yBase + hTop + 3f
        val wPill = 230f
        val hPill = 25f
        el.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, cfg.colorPrimarioHex, borderRadius = hPill / 2f, shadowAlpha = 0.25f, isCard = true))
        
        val base64Pill = generarImagenTituloEspecial("LISTA DE COTEJO", wPill, hPill, 16f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill, borderRadius = 0f, bold = true))
        } else {
            // The text fallback sits 4 lower and 4 shorter than the pill so the caption lands
            // nearer its vertical centre.
            el.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, "LISTA DE COTEJO", 16f, "#1E293B", bold = true, align = TextAlign.Center, fontFamily = "Panton Black Caps"))
        }

        // Divisor
        val yDiv = yPill + hPill + 9f
        // Each segment is 45 wide, so the two leave a 30-wide gap centred on centroX for the
        // accent drawn next.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", borderRadius = 1f, isCard = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", borderRadius = 1f, isCard = true))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        var curY = yDiv + 10f

        // 3. METADATOS COMPRIMIDOS
        val xContent = m + 10f
        val wContent = w - xContent * 2f

        // Missing or blank values print as blank lines to fill in by hand.
        val txtAsig = seccionInfo?.asignatura?.takeIf { !it.isNullOrBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { !it.isNullOrBlank() } ?: "___________"
        val txtSecc = seccionInfo?.seccion?.takeIf { !it.isNullOrBlank() } ?: "_____"

        val hMeta1 = 36f
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hMeta1, "#FFFFFF", borderRadius = 6f, strokeColorHex = cfg.colorPrimarioHex, strokeWidth = 1f, isCard = true))
        
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 4.5f, wContent - 16f, 12f, 
            "ÁREA: $txtAsig   •   AÑO: $txtAnio   •   SECCIÓN: $txtSecc   •   MOMENTO: [ ___ ]", 
            7.3f, cfg.colorTextoOscuroHex, bold = true))

        el.add(ElementoVisual.Rectangulo(xContent + 8f, curY + 18f, wContent - 16f, 0.5f, cfg.colorLineaHex))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 22f, wContent - 16f, 12f, 
            "PRODUCTO / RASGO A OBSERVAR: _______________________________________   FECHA: ___/___/_____", 
            7.2f, cfg.colorTextoOscuroHex, bold = true))

        curY += hMeta1 + 6f

        // 4. CUADRO DE INDICADORES ULTRACOMPACTO
        val hIndicadores = 34f
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hIndicadores, "#FFFFFF", borderRadius = 6f, strokeColorHex = cfg.colorSecundarioHex, strokeWidth = 0.9f, isCard = true))
        // This 14-high band is painted over the top of the box to form its header strip.
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 14f, cfg.colorSecundarioHex, borderRadius = 6f, isCard = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2f, wContent - 12f, 10f, "INDICADORES DICOTÓMICOS OBSERVABLES (4 RASGOS X 5 PTS = 20 PUNTOS)", 6.8f, cfg.colorTextoSecundarioHex, bold = true, align = TextAlign.Center, fontFamily = "Panton Black Caps"))

        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 18f, wContent - 12f, 12f, 
            "1: __________________ [5p]   2: __________________ [5p]   3: __________________ [5p]   4: __________________ [5p]", 
            6.8f, cfg.colorTextoOscuroHex, bold = true, align = TextAlign.Center))

        curY += hIndicadores + 8f

        // 5. TABLA DE COTEJO DE 35 ESTUDIANTES
        val hFirmaPie = 24f
        // The 12f reserve plus the 6f gap added after the table leave room for the signature line
        // below it.
        val hDispTabla = h - curY - m - hFirmaPie - 12f
        val numFilas = 35
        val altoCab = 20f
        // Rows share whatever height remains after the header, footer and margins. For example,
        // portrait with h = 842 and m = 20 puts curY at 178 here, so hDispTabla = 842 - 178 - 20 -
        // 24 - 12 = 608 and altoFila = (608 - 20) / 35 = 16.8.
        val altoFila = (hDispTabla - altoCab) / numFilas

        // Produces "01" to "35" for the first column.
        val numeracion = (1..numFilas).map { it.toString().padStart(2, '0') }

        // Column weights sum to 1.0 (0.05 + 0.35 + 4 × 0.11 + 0.08 + 0.08), so the columns fill
        // wContent exactly.
        val columnasCotejo = listOf(
            "N°" to 0.05f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.35f,
            "IND. 1\n(S / N)" to 0.11f,
            "IND. 2\n(S / N)" to 0.11f,
            "IND. 3\n(S / N)" to 0.11f,
            "IND. 4\n(S / N)" to 0.11f,
            "TOTAL\n01-20" to 0.08f,
            "OBSERVACIÓN" to 0.08f
        )

        dibujarTabla(el, xContent, curY, wContent, altoCab, altoFila, numFilas, columnasCotejo, cfg, numeracion)

        curY += altoCab + numFilas * altoFila + 6f

        // 6. PIE PLANO COMPRIMIDO
        el.add(ElementoVisual.BloqueTexto(xContent + 10f, curY + 4f, wContent - 20f, 12f, 
            "DOCENTE: __________________________________   FECHA DE SOCIALIZACIÓN: ___/___/_____   FIRMA: ___________________", 
            7f, cfg.colorTextoGrisHex, bold = true, align = TextAlign.Center))

        // Without a section label the page name keeps only the copy number.
        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - Copia $numeroCopia)" else " ($numeroCopia)"
        return PaginaAgenda("Lista Cotejo$sufijoPag", el)
    }

}
