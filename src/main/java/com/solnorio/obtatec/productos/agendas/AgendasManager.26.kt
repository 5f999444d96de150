package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    fun construirPlanTemasGeneradoresBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        momentoNumero: Int = 1,
        seccionInfo: AsignacionSeccionBachiller? = null,
        numeroCopia: Int = 1
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        
        val esHorizontal = w > h
        // Roman numerals only cover moments 1 to 3; any other number is printed in decimal.
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }

        // The label is built only when the year or the section has text. Trimming drops the
        // leading space when only the section is set, giving "'B'".
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""

        el.agregarMarcoYPie(
            lienzo, cfg,
            "UNIDAD DE APRENDIZAJE • TEMAS GENERADORES Y TEJIDO TEMÁTICO • $romano MOMENTO"
        )

        // A blank path, or the literal text "null", counts as no path.
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !path1.isNullOrBlank()

        // Cabecera: margen superior menor en horizontal que en vertical
        val centroX = w / 2f
        val yBase = if (esHorizontal) m + 6f else m + 10f

        val wTop = 180f
        val hTop = 17f
        val base64Top = generarImagenTituloEspecial("PLAN DE FORMACIÓN", wTop, hTop, 11f, "#1E293B", cfg)
        // The text block is the fallback when no title image comes back.
        if (!base64Top.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "PLAN DE FORMACIÓN", 11f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }

        val yPill = yBase + hTop + 3f
        val wPill = 230f
        val hPill = 25f
        // A corner radius of half the height rounds the ends fully.
        el.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, cfg.colorPrimarioHex, hPill / 2f, sombra = 0.25f, forzarDibujoLiteral = true))
        
        val base64Pill = generarImagenTituloEspecial("UNIDAD DE APRENDIZAJE", wPill, hPill, 15f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill, 0f, true))
        } else {
            // The text fallback sits 4 lower and 4 shorter than the pill so the caps line up
            // vertically inside it.
            el.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, "UNIDAD DE APRENDIZAJE", 15f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }

        // Línea estructural con divisor inyectado
        val yDiv = yPill + hPill + 9f
        // The two 45-wide rules span centroX−60 to −15 and +15 to +60. That leaves a 30-wide gap
        // at the centre for the accent injected next.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f, forzarDibujoLiteral = true))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        var curY = yDiv + 10f

        // 1. CONTENEDOR PRINCIPAL (Encabezado de la Unidad con soporte para asignación opcional)
        val xContent = m + 10f
        // The content inset is applied on both sides, so the content stays centred.
        val wContent = w - xContent * 2f
        
        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        // Bloque principal del encabezado
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 36f, "#FFFFFF", 6f, borderColor = cfg.colorPrimarioHex, forzarBordeNegro = 1.0f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 4.5f, wContent - 16f, 12f, 
            "ÁREA: $txtAsig   •   AÑO: $txtAnio   •   SECCIÓN: $txtSecc   •   MOMENTO: [  $romano  ]", 
            7.3f, cfg.colorTextoOscuroHex, true))

        el.add(ElementoVisual.Rectangulo(xContent + 8f, curY + 18f, wContent - 16f, 0.5f, cfg.colorLineaHex))
        
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 22f, wContent - 16f, 12f, 
            "TIEMPO: DESDE: ___/___/_____ HASTA: ___/___/_____   •   SEMANAS LECTIVAS: [ ___ ]   •   TOTAL HORAS: [ ___ ]", 
            7.2f, cfg.colorTextoOscuroHex, true))

        // 2. TEMAS GENERADORES (Campos para Tema Indispensable y Tema Generador que llena el usuario)
        curY += 43f
        val hTemaGen = 48f 
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hTemaGen, "#FFFFFF", 6f, borderColor = cfg.colorPrimarioHex, forzarBordeNegro = 0.9f, forzarDibujoLiteral = true))
        // The header band is added after the box so it paints over the box's top 15.
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorPrimarioHex, 6f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2.5f, wContent - 12f, 10f, "TEMA INDISPENSABLE Y TEMA GENERADOR", 6.8f, colorHex = cfg.colorTextoPrincipalHex, negrita = true, fuente = "Panton Black Caps"))

        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 18.5f, wContent - 16f, 11f, 
            "TEMA INDISPENSABLE: ________________________________________________________________________", 
            7.1f, cfg.colorTextoOscuroHex, true))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 32f, wContent - 16f, 11f, 
            "TEMA GENERADOR: ____________________________________________________________________________", 
            7.1f, cfg.colorTextoOscuroHex, true))

        curY += hTemaGen + 8f

        // 3. TEJIDO TEMÁTICO Y REFERENTES TEÓRICO-PRÁCTICOS
        val hDisponibleRestante = h - curY - m - 10f
        val gapBloques = 8f
        
        // 32% para tejido y 38% para referentes teóricos; el resto queda para el área didáctica
        val hTejido = (hDisponibleRestante * 0.32f).coerceAtLeast(80f)
        val hReferentes = (hDisponibleRestante * 0.38f).coerceAtLeast(95f)
        // The didactic area takes whatever height is left, with no minimum, because the other two
        // blocks are raised to their floors first. With 400 left, the blocks are 128 and 152, and
        // this is 400 − 128 − 152 − 16 = 104. With 200 left, they become 80 and 95, and this drops
        // to 9. Its writing-line loops then add nothing.
        val hDidactica = hDisponibleRestante - hTejido - hReferentes - (gapBloques * 2f)

        // A. TEJIDO TEMÁTICO
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hTejido, "#FFFFFF", 6f, borderColor = cfg.colorSecundarioHex, forzarBordeNegro = 0.9f, forzarDibujoLiteral = true))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorSecundarioHex, 6f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2.5f, wContent - 12f, 10f, 
            "TEJIDO TEMÁTICO (NUDOS PROBLEMÁTICOS E INTERROGANTES REFLEXIVAS)", 
            6.8f, colorHex = cfg.colorTextoSecundarioHex, negrita = true, fuente = "Panton Black Caps"))
        
        // Líneas para escribir
        var yLinTej = curY + 28f
        // Lines start 28 below the block top, clear of the 15-high header band, and stop 6 short
        // of the bottom edge. With a block height of 128, that gives 7 lines at offsets 28 through
        // 121.
        while (yLinTej < curY + hTejido - 6f) {
            el.add(ElementoVisual.Rectangulo(xContent + 8f, yLinTej, wContent - 16f, 0.45f, cfg.colorLineaHex))
            yLinTej += 15.5f
        }

        // B. REFERENTES TEÓRICO-PRÁCTICOS
        curY += hTejido + gapBloques
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hReferentes, "#FFFFFF", 6f, borderColor = cfg.colorPrimarioHex, forzarBordeNegro = 0.9f, forzarDibujoLiteral = true))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorPrimarioHex, 6f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2.5f, wContent - 12f, 10f, 
            "REFERENTES TEÓRICO-PRÁCTICOS (CONTENIDOS, LEYES, FÓRMULAS, TEORÍAS Y PROCEDIMIENTOS)", 
            6.8f, colorHex = cfg.colorTextoPrincipalHex, negrita = true, fuente = "Panton Black Caps"))
        
        var yLinRef = curY + 28f
        while (yLinRef < curY + hReferentes - 6f) {
            el.add(ElementoVisual.Rectangulo(xContent + 8f, yLinRef, wContent - 16f, 0.45f, cfg.colorLineaHex))
            yLinRef += 15.5f
        }

        // 4. ÁREA DIDÁCTICA (Actividades Didácticas y Medios y Recursos)
        curY += hReferentes + gapBloques

        // Split is 65/35 with an 8 gap taken from the narrower side. For a width of 500, that is
        // 325 and 167.
        val wActividades = wContent * 0.65f
        val wRecursos = wContent - wActividades - 8f

        // Bloque izquierdo: actividades didácticas
        el.add(ElementoVisual.Rectangulo(xContent, curY, wActividades, hDidactica, "#FFFFFF", 6f, borderColor = cfg.colorSecundarioHex, forzarBordeNegro = 0.9f, forzarDibujoLiteral = true))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xContent, curY, wActividades, 14f, cfg.colorSecundarioHex, 6f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2f, wActividades - 12f, 10f, 
            "ACTIVIDADES DIDÁCTICAS (INICIO, DESARROLLO, CIERRE)", 
            6.6f, colorHex = cfg.colorTextoSecundarioHex, negrita = true, fuente = "Panton Black Caps"))
        
        // Líneas para escribir
        var yLinAct = curY + 26f
        while (yLinAct < curY + hDidactica - 6f) {
            el.add(ElementoVisual.Rectangulo(xContent + 6f, yLinAct, wActividades - 12f, 0.45f, cfg.colorLineaHex))
            yLinAct += 15f
        }

        // Bloque derecho: medios y recursos
        val xRec = xContent + wActividades + 8f
        el.add(ElementoVisual.Rectangulo(xRec, curY, wRecursos, hDidactica, "#FFFFFF", 6f, borderColor = cfg.colorPrimarioHex, forzarBordeNegro = 0.9f, forzarDibujoLiteral = true))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xRec, curY, wRecursos, 14f, cfg.colorPrimarioHex, 6f, forzarDibujoLiteral = true))
        el.add(ElementoVisual.BloqueTexto(xRec + 4f, curY + 2f, wRecursos - 8f, 10f, "MEDIOS Y RECURSOS", 6.6f, colorHex = cfg.colorTextoPrincipalHex, negrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        
        // Líneas para escribir
        var yLinRec = curY + 26f
        while (yLinRec < curY + hDidactica - 6f) {
            el.add(ElementoVisual.Rectangulo(xRec + 6f, yLinRec, wRecursos - 12f, 0.45f, cfg.colorLineaHex))
            yLinRec += 15f
        }

        // The page title carries the section label when there is one, and always carries the copy
        // number.
        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - Unidad $numeroCopia)" else " (Unidad $numeroCopia)"
        return PaginaAgenda("Temas Generadores$sufijoPag", el)
    }

}
