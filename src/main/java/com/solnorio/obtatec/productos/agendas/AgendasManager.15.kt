/*
 * Builds printable agenda pages as flat lists of ElementoVisual: a student directory table, a page
 * of three incident-report cards, and a weekly preschool routine grid. Each construir method
 * starts an empty list and calls agregarMarcoYPie for the page frame. It then places shapes, text
 * and images top-down from the sheet margin in cfg and wraps the list in a PaginaAgenda with a
 * short title. The table pages take their start Y from agregarCabeceraModulo and split the
 * remaining height evenly among rows, so the rows fill the page on any canvas size. No layout
 * state is kept between calls; every position is computed in locals.
 */
package com.solnorio.obtatec.productos.agendas

import android.content.Context
import androidx.compose.ui.text.style.TextAlign
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton by the injector; since the builders hold their working data only in
 * locals, one shared instance can serve repeated page builds.
 */
@Singleton
class AgendasManager @Inject internal constructor(
    private val context: Context,
    private val generadorVectorial: GeneradorDiferencialVectorial,
    private val exportadorPdf: ExportadorPdf
) {
    private val internalListaDias = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes")
    /**
     * Canvas width and height, in the same units as cfg.margenHoja and every coordinate the
     * builders place.
     */
    data class DimensionLienzo(
        val ancho: Float,
        val alto: Float
    )

    /**
     * Lays out a header row plus 40 numbered rows spanning the page below the module header;
     * subtituloSeccion appears both in that header and in the returned page title.
     */
    fun construirDirectorio(
        lienzo: AgendasManager.DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        numeroPagina: Int = 1,
        subtituloSeccion: String = ""
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja

        val tituloMarco = "DIRECTORIO DE ESTUDIANTES Y REPRESENTANTES"
        agregarMarcoYPie(el, lienzo, cfg, tituloMarco)
        val inicioY = agregarCabeceraModulo(el, lienzo, cfg, "DIRECTORIO DE ESTUDIANTES", subtituloSeccion)

        // The table is inset 8 units inside the margin and centred, because the same inset xTabla
        // is taken off both sides.
        val xTabla = margen + 8f
        val anchoTabla = ancho - (xTabla * 2f)
        // Height left between the header bottom and the lower margin, less 10 units of spare room.
        // Example: alto 842, inicioY 120 and margen 20 give 692, so each of the 40 rows is (692 -
        // 18) / 40 = 16.85 units tall.
        val altoDisponible = alto - inicioY - margen - 10f

        val altoCabecera = 18f
        val filasEstudiantes = 40

        // Dividir la altura disponible a partes iguales entre las filas
        val altoFilasEstudiantes = (altoDisponible - altoCabecera) / filasEstudiantes.toFloat()

        val numeroInicialEstudiantes = 1
        // Row labels run from 01 to 40. padStart only changes 1 to 9, which gain a leading zero,
        // so every label in the N° column is two characters.
        val numeraciones = List(filasEstudiantes) { i -> (numeroInicialEstudiantes + i).toString().padStart(2, '0') }

        // Column widths are fractions of anchoTabla that add up to exactly 1.0, so together the
        // columns span the full table width.
        val headersDirectorio = listOf(
            "N°" to 0.05f,
            "ESTUDIANTE" to 0.28f,
            "REPRESENTANTE" to 0.26f,
            "TELÉFONO" to 0.18f,
            "DIRECCIÓN / CORREO" to 0.23f
        )

        // The header uses altoCabecera, while each of the 40 body rows uses the computed equal
        // height; the numbered labels go in through textosCeldas.
        dibujarTabla(
            elementos = el,
            x = xTabla,
            yInicioTabla = inicioY,
            anchoTabla = anchoTabla,
            altoFila = altoCabecera,
            altoCuerpoFila = altoFilasEstudiantes,
            filasDatos = filasEstudiantes,
            headers = headersDirectorio,
            cfg = cfg,
            textosCeldas = numeraciones
        )

        // Título de la página, con la sección si se indicó (ej. "Directorio (A-B)")
        val tituloFinalPagina = if (subtituloSeccion.isNotBlank()) {
            "Directorio ($subtituloSeccion)"
        } else {
            "Directorio"
        }

        return PaginaAgenda(tituloFinalPagina, el)
    }

    /**
     * Builds a page with a two-part title, a divider, and three stacked incident cards that share
     * whatever height is left below them.
     */
    fun construirIncidencias(
        lienzo: AgendasManager.DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        numeroPagina: Int = 1
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja

        agregarMarcoYPie(el, lienzo, cfg, "ACTAS DE INCIDENCIAS Y COMPROMISOS")

        // Presencia de doodles: ruta no vacía y distinta del texto "null"
        val tieneDoodles = (cfg.draw1Path?.isNotBlank() == true && cfg.draw1Path != "null")

        // currentY is the running cursor for the title block; each block advances it by its own
        // height plus a gap.
        var currentY = margen + 4f
        val centroX = ancho / 2f

        // TÍTULO PRINCIPAL 1: "REGISTRO" (centrado absoluto)
        val anchoTituloPrincipal1 = 180f
        val altoTituloPrincipal1 = 18f
        val xTitulo1 = centroX - (anchoTituloPrincipal1 / 2f)
        // generarImagenTituloEspecial may return null or blank. In that case the same word is
        // drawn as bold centred text in the same box, so nothing below it moves.
        val b1 = generarImagenTituloEspecial("REGISTRO", anchoTituloPrincipal1, altoTituloPrincipal1, 13f, "#1E293B", cfg)
        if (!b1.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xTitulo1, currentY, anchoTituloPrincipal1, altoTituloPrincipal1, b1, rotacion = 0f, ric = true))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                xTitulo1,
                currentY,
                anchoTituloPrincipal1,
                altoTituloPrincipal1,
                "REGISTRO",
                13f,
                "#1E293B",
                isBold = true,
                align = TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }
        currentY += altoTituloPrincipal1 + 3f

        // TÍTULO PRINCIPAL 2: "DE INCIDENCIAS" dentro de una píldora centrada
        val altoPilaTitulo2 = 26f
        val anchoPilaTitulo2 = 210f
        // Centred like the first title, at centroX - 105. The pill's corner radius of half its
        // height turns its short ends into full semicircles.
        val xPila2 = centroX - (anchoPilaTitulo2 / 2f)

        // Píldora con el color primario al 25% de opacidad
        el.add(
            ElementoVisual.Rectangulo(
                x = xPila2,
                y = currentY,
                ancho = anchoPilaTitulo2,
                alto = altoPilaTitulo2,
                colorFondo = cfg.colorPrimarioHex,
                radioEsquina = altoPilaTitulo2 / 2f,
                alpha = 0.25f,
                ric = true
            )
        )

        // Título interior: FORZANDO "Panton Black Caps"
        val b2Pill = generarImagenTituloEspecial("DE INCIDENCIAS", anchoPilaTitulo2, altoPilaTitulo2, 16f, "#1E293B", cfg)
        if (!b2Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xPila2, currentY, anchoPilaTitulo2, altoPilaTitulo2, b2Pill, rotacion = 0f, ric = true))
        } else {
            // The text fallback starts 4 units lower and is 4 units shorter, so its bottom edge
            // still lines up with the pill's.
            el.add(ElementoVisual.BloqueTexto(
                xPila2,
                currentY + 4f,
                anchoPilaTitulo2,
                altoPilaTitulo2 - 4f,
                "DE INCIDENCIAS",
                16f,
                "#1E293B",
                isBold = true,
                align = TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }

        currentY += altoPilaTitulo2 + 12f

        // Divisor estilizado bajo la Píldora de Incidencias para luego inyectar el acento
        el.add(ElementoVisual.Rectangulo(x = centroX - 60f, y = currentY, ancho = 45f, alto = 1.2f, colorFondo = "#1E293B", radioEsquina = 1f, ric = true))
        el.add(ElementoVisual.Rectangulo(x = centroX + 15f, y = currentY, ancho = 45f, alto = 1.2f, colorFondo = "#1E293B", radioEsquina = 1f, ric = true))
        inyectarAcentoDivisor(el, centroX, currentY, 12f, cfg.colorSecundarioHex, cfg)

        currentY += 16f
        val altoPagina = alto
        val anchoFicha = ancho - (margen + 10f) * 2f
        val xFicha = margen + 10f
        val altoDisponibleFichas = altoPagina - currentY - margen - 8f
        val cantidadFichas = 3
        val spacingFichas = 10f
        // The three cards share the remaining height after two 10-unit gaps. Example: alto 842 and
        // margen 20 put currentY at 99 here, leaving 842 - 99 - 20 - 8 = 715 and cards (715 - 20)
        // / 3 ≈ 231.7 tall.
        val altoIndividualFicha = (altoDisponibleFichas - (spacingFichas * (cantidadFichas - 1))) / cantidadFichas.toFloat()

        for (indexFicha in 0 until cantidadFichas) {
            // Indices 0 and 2 take the primary colour and index 1 the secondary one, for the
            // border, the header bar and the matching title text colour.
            val isPar = indexFicha % 2 == 0
            val fixColorFicha = if (isPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val textColorFicha = if (isPar) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

            // The bordered card is appended before its colour bar, which reuses the same x, y,
            // width and corner radius across the card's top 18 units.
            el.add(ElementoVisual.Rectangulo(
                x = xFicha,
                y = currentY,
                ancho = anchoFicha,
                alto = altoIndividualFicha,
                colorFondo = "#FFFFFF",
                radioEsquina = 8f,
                colorBorde = fixColorFicha,
                grosorBorde = 1.1f,
                ric = true
            ))

            val altoBarraFicha = 18f
            el.add(ElementoVisual.Rectangulo(
                x = xFicha, y = currentY, ancho = anchoFicha, alto = altoBarraFicha, colorFondo = fixColorFicha, radioEsquina = 8f, ric = true
            ))
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, currentY + 3.5f, anchoFicha - 20f, 12f, "ACTA DE INCIDENCIA #${indexFicha + 1}", 7.5f, textColorFicha, isBold = true, fuente = "Panton Black Caps"))

            // innerY steps down from 22 units below the card top in fixed amounts, whatever the
            // card height. The description rules land at +55, +71.5 and +88, and the commitment
            // rules at +125.5, +142 and +158.5.
            var innerY = currentY + 22f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, innerY, anchoFicha - 20f, 12f, "ESTUDIANTE: _____________________________________   FECHA: ___/___/_____   HORA: ______", 7.8f, cfg.colorTextoOscuroHex, isBold = true))
            innerY += 15f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, innerY, anchoFicha - 20f, 11f, "DESCRIPCIÓN DEL HECHO / SITUACIÓN:", 7.2f, fixColorFicha, isBold = true))

            innerY += 18f
            val reglonesDescripcion = 3
            val paupaExtensa = 16.5f
            for (r in 0 until reglonesDescripcion) {
                el.add(ElementoVisual.Rectangulo(xFicha + 10f, innerY, anchoFicha - 20f, 0.6f, cfg.colorLineaHex))
                innerY += paupaExtensa
            }

            innerY += 3f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, innerY, anchoFicha - 20f, 11f, "ACUERDOS, ACCIONES Y COMPROMISOS:", 7.2f, fixColorFicha, isBold = true))

            innerY += 18f
            val reglonesCompromisos = 3
            for (r in 0 until reglonesCompromisos) {
                el.add(ElementoVisual.Rectangulo(xFicha + 10f, innerY, anchoFicha - 20f, 0.6f, cfg.colorLineaHex))
                innerY += paupaExtensa
            }

            // Only the signature line follows the card height, sitting 16 units above the card's
            // bottom. With the 231.7 example it lands at +215.7, below the last rule at +158.5.
            val footerFirmaY = currentY + altoIndividualFicha - 16f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, footerFirmaY, anchoFicha - 20f, 11f, "FIRMA DOCENTE: _______________________     FIRMA REPRESENTANTE: _______________________", 7.2f, cfg.colorTextoGrisHex, isBold = true, align = TextAlign.Center))

            // Moves to the next card by adding its height plus the 10-unit gap.
            currentY += altoIndividualFicha + spacingFichas
        }

        val tituloFinalPagina = "Incidencias"
        return PaginaAgenda(tituloFinalPagina, el)
    }

    /**
     * Builds an eight-row routine grid, with a wide column for the moments and five equal weekday
     * columns, filling the page below the module header.
     */
    fun construirRutinaDiariaInicial(
        lienzo: AgendasManager.DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        modelo: ModeloAgendaInicial
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja

        agregarMarcoYPie(el, lienzo, cfg, "RUTINA DIARIA DE EDUCACIÓN INICIAL • ${modelo.tituloCorto}")

        val inicioY = agregarCabeceraModulo(el, lienzo, cfg, "MOMENTOS DE LA JORNADA DIARIA", "NIVEL: PREESCOLAR")

        val xTabla = margen + 4f
        val anchoTabla = ancho - (xTabla * 2f)
        val altoDisponible = alto - inicioY - margen - 10f

        val momentos = listOf(
            "RECIBIMIENTO Y SALUDO\n(Bienvenida y rutina inicial)",
            "DESAYUNO Y ALIMENTACIÓN\n(Hábitos de higiene y aseo)",
            "PLANIFICACIÓN DEL NIÑO(A)\n(Elección de espacios de trabajo)",
            "TRABAJO EN LOS ESPACIOS\n(Expresar, Armar, Repr., Exp.)",
            "ORDEN Y LIMPIEZA\n(Organización del aula)",
            "INTERCAMBIO Y RECUENTO\n(Socialización de experiencias)",
            "ACTIVIDADES COLECTIVAS\n(Exterior, recreación y patio)",
            "DESPEDIDA Y SALIDA\n(Hábitos de orden y cierre)"
        )

        val altoCabecera = 24f
        // The eight moments split the height left after the 24-unit header. The row count comes
        // from momentos.size, so adding an entry shrinks every row.
        val altoFila = (altoDisponible - altoCabecera) / momentos.size.toFloat()

        // 0.32 plus five times 0.136 equals 1.0, so the weekday columns together take the
        // remaining 68% of the width.
        val headersRutina = listOf(
            "MOMENTOS DE LA JORNADA" to 0.32f,
            "LUNES" to 0.136f,
            "MARTES" to 0.136f,
            "MIÉRCOLES" to 0.136f,
            "JUEVES" to 0.136f,
            "VIERNES" to 0.136f
        )

        // The cells are left empty here; the moment labels are then added as separate text blocks
        // over the first column.
        dibujarTabla(el, xTabla, inicioY, anchoTabla, altoCabecera, altoFila, momentos.size, headersRutina, cfg, emptyList())

        // Colocar los textos de los momentos en la primera columna explícitamente
        val altoColMomentos = anchoTabla * 0.32f
        // Each row top is inicioY + altoCabecera + index * altoFila; for example, inicioY 120,
        // altoFila 80 and index 2 give 120 + 24 + 160 = 304. altoColMomentos is the first column's
        // width, 0.32 of anchoTabla, matching its header fraction. Each label is inset 6 units on
        // both sides and 4 units top and bottom, and it holds a heading and a parenthetical
        // separated by a newline.
        momentos.forEachIndexed { index, texto ->
            val filaYPos = inicioY + altoCabecera + index * altoFila
            el.add(
                ElementoVisual.BloqueTexto(
                    x = xTabla + 6f,
                    y = filaYPos + 4f,
                    ancho = altoColMomentos - 12f,
                    alto = altoFila - 8f,
                    texto = texto,
                    tamanioSp = 10f,
                    fixColor = cfg.colorTextoOscuroHex,
                    isBold = true,
                    align = TextAlign.Center
                )
            )
        }

        return PaginaAgenda("Rutina Diaria", el)
    }

    }
