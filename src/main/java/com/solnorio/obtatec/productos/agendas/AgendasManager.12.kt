package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

object AgendasManager {

    // --------------------------------------------------------------------------
    // DIAGNÓSTICO INTEGRAL DEL AULA
    // --------------------------------------------------------------------------

    fun construirDiagnosticoIntegral(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        nivelGrado: String = ""
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja
        val esHorizontal = ancho > alto

        // Marco y pie de página
        elementos.agregarMarcoYPie(lienzo, cfg, "DIAGNÓSTICO INTEGRAL DEL AULA • FASE INICIAL")

        // A blank path or the literal text "null" both count as no path.
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !path1.isNullOrBlank()
        val centroX = ancho / 2f
        // Cabecera centrada en la parte superior de la hoja
        val yBase = if (esHorizontal) margen + 8f else margen + 12f
        val wTop = 200f; val hTop = 18f
        // Título superior: imagen generada o, si no hay, texto en Panton Black Caps
        val base64Top = generarImagenTituloEspecial("DIAGNÓSTICO", wTop, hTop, 13f, "#1E293B", cfg)
        if (!base64Top.isNullOrBlank()) {
            // The generated title image is used when available. Otherwise the same text is placed
            // as a text block with the same box.
            elementos.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top,
                0f, mostrarTituloPequeno = true))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "DIAGNÓSTICO",
                13f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        // Pill "INTEGRAL" con fondo de color primario
        val yPill = yBase + hTop + 3f
        val wPill = 180f; val hPill = 26f
        // A corner radius of half the height gives the pill fully round ends. The 0.25 opacity
        // keeps the dark title readable over the primary color.
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX - wPill / 2f, y = yPill, ancho = wPill, alto = hPill,
            colorFondoHex = cfg.colorPrimarioHex, radioBorderPt = hPill / 2f,
            opacidad = 0.25f,
            sombraNeu = true
        ))
        val base64Pill = generarImagenTituloEspecial(
            "INTEGRAL", wPill, hPill, 17f, "#1E293B", cfg
        )
        if (!base64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill,
                0f, mostrarTituloPequeno = true))
        } else {
            // This fallback text starts 4f lower and is 4f shorter than the pill, so the text sits
            // lower inside the band than the image would.
            elementos.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f,
                "INTEGRAL", 17f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        // Dos guiones simétricos con acento al centro
        val yDiv = yPill + hPill + 12f
        // The dashes span centroX-60..-15 and centroX+15..+60, which leaves a 30f centered gap for
        // the 12f accent added next.
        elementos.add(ElementoVisual.Rectangulo(
            centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f, sombraNeu = true))
        elementos.add(ElementoVisual.Rectangulo(
            centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f, sombraNeu = true))
        // Acento al centro entre los guiones
        elementos.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)
        // Subtitulo
        val ySub = yDiv + 6f
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = centroX - 110f, y = ySub, ancho = 220f, alto = 11f,
                texto = "EVALUACIÓN INICIAL DEL GRUPO ESCOLAR",
                tamanoTextoPt = 7.5f, colorTextHex = cfg.colorTextoOscuroHex,
                esNegrita = true, textoAlineacion = TextAlign.Center
            )
        )

        var curY = ySub + 14f
        val mCard = margen + 10f
        val wCard = ancho - mCard * 2f

        // Matrícula card
        elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 26f, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f, sombraNeu = true))
        elementos.add(ElementoVisual.BloqueTexto(mCard + 10f, curY + 6.5f, wCard - 20f, 13f,
            "MATRÍCULA INICIAL:   VARONES: [ ___ ]     HEMBRAS: [ ___ ]     TOTAL: [ ___ ]     EDAD PROMEDIO: [ ___ ] AÑOS",
            tamanoTextoPt = 7.5f, colorTextHex = cfg.colorTextoOscuroHex, esNegrita = true))
        // Advance by the 26f card height plus a 6f gap.
        curY += 32f

        // Cuadros diagnósticos pesados — distribución balanceada por % del alto disponible
        val hDisp = alto - curY - margen - 10f
        val bloques = listOf(
            "I. ASPECTO COGNOSCITIVO Y PEDAGÓGICO (Lectura, escritura, cálculo y razonamiento lógico):" to 0.28f,
            "II. ASPECTO SOCIOEMOCIONAL Y CONDUCTUAL (Valores, convivencia escolar y participación):" to 0.24f,
            "III. ASPECTO FISIOLÓGICO Y CONDICIÓN DE SALUD (Alergias, necesidades especiales y PAE):" to 0.24f,
            "IV. CONTEXTO SOCIOFAMILIAR (Vivienda, núcleos familiares y apoyo pedagógico en casa):" to 0.24f
        )
        bloques.forEachIndexed { idx, (titulo, peso) ->
            val hBloque = hDisp * peso - 6f
            // Colores alternos: primario o secundario
            val esPrimario = idx % 2 == 0
            // Cards alternate primary and secondary colors by index. The header text color is
            // picked in step so it matches its band.
            val colorHeader = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorTextHeader = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex
            // Card completo con borde + sombra
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hBloque, "#FFFFFF", 8f,
                colorHeader, 1f, sombraNeu = true))
            // Banda de encabezado con relleno sólido
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorHeader, 8f,
                sombraNeu = true))
            // Texto del encabezado
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo,
                7.2f, colorTextHeader, esNegrita = true, fuente = "Panton Black Caps"))
            // Líneas de llenado — empezar 32f para no pisar el ítem del encabezado
            val maxLineY = curY + hBloque - 6f
            var lineY = curY + 32f
            // Fill lines run from 32f below the card top, 17f apart, and stop 6f short of its
            // bottom. A card shorter than 38f gets no lines at all.
            while (lineY < maxLineY) {
                elementos.add(ElementoVisual.Rectangulo(mCard + 10f, lineY, wCard - 20f, 0.6f, cfg.colorLineaHex, 0f))
                lineY += 17f
            }
            // Step past this card and a 6f gap. After the last card, curY lands exactly at the
            // start plus hDisp.
            curY += hBloque + 6f
        }

        return PaginaAgenda("Diagnóstico Integral", elementos)
    }

    fun construirProyectoAprendizaje(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        momentoNumero: Int
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja
        val esHorizontal = ancho > alto

        // Marco y pie de página
        elementos.agregarMarcoYPie(lienzo, cfg, "PROYECTO DE APRENDIZAJE (P.A.) • MOMENTO $momentoNumero")

        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !path1.isNullOrBlank()
        // Título superior: PLAN GENERAL
        val centroX = ancho / 2f
        // Cabecera centrada en la parte superior de la hoja
        val yBase = if (esHorizontal) margen + 8f else margen + 12f
        val wTop = 180f; val hTop = 16f
        val base64Top = generarImagenTituloEspecial("PLAN GENERAL", wTop, hTop, 12f, "#1E293B", cfg)
        if (!base64Top.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top,
                0f, mostrarTituloPequeno = true))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "PLAN GENERAL",
                12f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        // Pill PROYECTO DE APRENDIZAJE con fondo de color primario
        val yPill = yBase + hTop + 3f
        val wPill = 230f; val hPill = 24f
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX - wPill / 2f, y = yPill, ancho = wPill, alto = hPill,
            colorFondoHex = cfg.colorPrimarioHex, radioBorderPt = hPill / 2f,
            opacidad = 0.25f,
            sombraNeu = true
        ))
        val base64Pill = generarImagenTituloEspecial(
            "PROYECTO DE APRENDIZAJE", wPill, hPill, 14f, "#1E293B", cfg
        )
        if (!base64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill,
                0f, mostrarTituloPequeno = true))
        } else {
            // This fallback text starts 3.5f lower and is 3.5f shorter than the pill, so the text
            // sits lower inside the band than the image would.
            elementos.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 3.5f, wPill, hPill - 3.5f,
                "PROYECTO DE APRENDIZAJE", 14f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        // Dos guiones simétricos con acento al centro
        val yDiv = yPill + hPill + 12f
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX - 60f, y = yDiv, ancho = 45f, alto = 1.2f, colorFondoHex = "#1E293B",
            radioBorderPt = 1f, sombraNeu = true
        ))
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX + 15f, y = yDiv, ancho = 45f, alto = 1.2f, colorFondoHex = "#1E293B",
            radioBorderPt = 1f, sombraNeu = true
        ))
        // Acento al centro entre los guiones
        elementos.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)
        // Subtitulo
        val ySub = yDiv + 6f
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = centroX - 90f, y = ySub, ancho = 180f, alto = 11f,
                texto = "MOMENTO PEDAGÓGICO", tamanoTextoPt = 7.5f, colorTextHex = cfg.colorTextoOscuroHex,
                esNegrita = true, textoAlineacion = TextAlign.Center
            )
        )

        var curY = ySub + 14f
        val mCard = margen + 8f
        val wCard = ancho - mCard * 2f

        // Cuadro Superior — PROYECTO, TIEMPO, GRADO/SECC
        elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 50f, "#FFFFFF", 8f, cfg.colorPrimarioHex, 1.2f, sombraNeu = true))
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = mCard + 8f, y = curY + 5f, ancho = wCard - 16f, alto = 12f,
                texto = "TÍTULO DEL PROYECTO:", tamanoTextoPt = 7.5f, colorTextHex = cfg.colorPrimarioHex,
                esNegrita = true, fuente = "Panton Black Caps"
            )
        )
        // Línea de llenado bajo el título del proyecto
        elementos.add(ElementoVisual.Rectangulo(mCard + 8f, curY + 25f, wCard - 16f, 0.7f, cfg.colorLineaHex))
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = mCard + 8f, y = curY + 31f, ancho = wCard - 16f, alto = 12f,
                texto = "TIEMPO DE EJECUCIÓN: DESDE: ___/___/______ HASTA: ___/___/______   GRADO / SECC: ____________",
                tamanoTextoPt = 7.2f, colorTextHex = cfg.colorTextoOscuroHex, esNegrita = true
            )
        )
        // Advance by the 50f card height plus an 8f gap.
        curY += 58f

        // Cuadros medianos — Distribución balanceada por % para llenar toda la página
        val hDisp = lienzo.alto - curY - cfg.margenHoja - 14f
        // These weights also add up to 1.0 (0.24+0.22+0.28+0.26), so with the 6f trim and 6f gap
        // the four cards use all of hDisp.
        val subBloques = listOf(
            "PROPÓSITO GENERAL / INTENCIONALIDAD PEDAGÓGICA:" to 0.24f,
            "EJES INTEGRADORES (Ambiente, Salud, Interculturalidad, DDHH, Trabajo Liberador, TIC, PTMS):" to 0.22f,
            "ÁREAS DE FORMACIÓN / CONTENIDOS CONTEXTUALIZADOS:" to 0.28f,
            "ESTRATEGIAS METODOLÓGICAS Y RECURSOS DIDÁCTICOS:" to 0.26f
        )
        subBloques.forEachIndexed { idx, (titulo, peso) ->
            val hSub = hDisp * peso - 6f
            val esPrimario = idx % 2 == 0
            val colorSec = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorTextSec = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex
            // Card completo con borde sólido + sombra + super header igual al Diagnóstico (altura 16f)
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hSub, "#FFFFFF", 8f, colorSec, 1f, sombraNeu = true))
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorSec, 8f, sombraNeu = true))
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo,
                7f, colorTextSec, esNegrita = true, fuente = "Panton Black Caps"))
            // Líneas de llenado — empezar 32f para no pisar el ítem del super header
            val maxLineY = curY + hSub - 8f
            var lineY = curY + 32f
            // Same spacing as the diagnostic, but lines stop 8f short of the card bottom, so a
            // card needs to be more than 40f tall to get a line.
            while (lineY < maxLineY) {
                elementos.add(ElementoVisual.Rectangulo(mCard + 10f, lineY, wCard - 20f, 0.6f, cfg.colorLineaHex, 0f))
                lineY += 17f
            }
            curY += hSub + 6f
        }

        return PaginaAgenda("Proyecto P.A. (Momento)", elementos)
    }

    fun construirControlAntropometrico(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        nivelGrado: String = ""
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()

        // Marco y pie de página
        elementos.agregarMarcoYPie(lienzo, cfg, "CONTROL DE TALLA, PESO Y NUTRICIÓN • PAE")

        // The returned value is the y where content may begin below the module header.
        val curY = elementos.agregarCabeceraModulo(
            lienzo, cfg,
            tituloSeccion = "CONTROL ANTROPOMÉTRICO TRIMESTRAL",
            subtituloDerecho = ""
        )

        val margen = cfg.margenHoja + 8f
        val ancho = lienzo.ancho - margen * 2f
        // The table gets everything from curY down to the bottom margin, less 10f.
        val hDisp = lienzo.alto - curY - cfg.margenHoja - 10f
        val filas = 40
        val altoCab = 20f
        // All rows share what is left after the header. With hDisp = 700, each of the 40 rows is
        // (700-20)/40 = 17f.
        val altoFila = (hDisp - altoCab) / filas

        // Labels run "01".."40". Padding to two digits gives every number the same width because
        // filas never exceeds two digits.
        val numeracion = (1..filas).map { it.toString().padStart(2, '0') }
        // Anchos relativos de las columnas de la tabla antropométrica
        val columnas = listOf(
            "N°" to 0.05f, "NOMBRES Y APELLIDOS DEL ESTUDIANTE" to 0.33f, "SEXO" to 0.06f,
            "EDAD" to 0.06f, "I MOMENTO\nPESO (KG) | TALLA (M)" to 0.17f,
            "II MOMENTO\nPESO (KG) | TALLA (M)" to 0.17f,
            "DIAGNÓSTICO NUTRICIONAL" to 0.16f
        )

        // The table occupies the full inner width between the 8f-inset margins.
        dibujarTabla(elementos, margen, curY, ancho, altoCab, altoFila, filas, columnas, cfg, numeracion)
        return PaginaAgenda("Control Antropométrico", elementos)
    }

}
