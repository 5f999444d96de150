package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.renderizarTextoPantonPng

object AgendasManager {

    /**
     * Generador central de semiportadas / cubiertas divisorias.
     * Crea una semiportada con dos píldoras de título, racimos en las esquinas y un divisor decorativo.
     */
    fun construirSemiportada(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        palabraSuperior: String,
        palabraInferior: String,
        nombrePagina: String = "$palabraSuperior $palabraInferior"
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        // A square canvas is not horizontal, so it takes the portrait sizes.
        val esHorizontal = w > h

        // Fondo translúcido de la sección
        el.aplicarFondoTranslúcidoSeccion(lienzo, cfg, (palabraSuperior + palabraInferior).hashCode())

        // Racimos decorativos en las 4 esquinas
        val tamRacimo = 50f
        val mEsquina = if (esHorizontal) 48f else 55f
        // The four corners alternate mirroring diagonally: top-left and bottom-right are
        // unmirrored, and the other two are mirrored. derecha marks the right-hand column.
        el.dibujarRacimoDecorativo(mEsquina, mEsquina, tamRacimo, cfg, espejado = false, derecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, mEsquina, tamRacimo, cfg, espejado = true, derecha = true)
        el.dibujarRacimoDecorativo(mEsquina, h - mEsquina, tamRacimo, cfg, espejado = true, derecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, h - mEsquina, tamRacimo, cfg, espejado = false, derecha = true)

        val centroX = w / 2f
        // The title block is centred at 45% of the height, slightly above the middle, which leaves
        // room for the divider below.
        val centroY = h * 0.45f

        val draw1Path = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }

        // Destello sobre las píldoras de título
        val yIcono = centroY - (if (esHorizontal) 92f else 112f)
        el.inyectarDestelloSuperior(centroX, yIcono, cfg)

        // Dos píldoras con el título
        val wPildora1 = (w * 0.75f).coerceIn(260f, 430f)
        val hPildora1 = if (esHorizontal) 50f else 58f
        val tamFontSup = if (esHorizontal) 31f else 36f
        // In portrait the first pill spans centroY − 48 to centroY + 10, and the second starts at
        // centroY + 20, leaving a 10-pt gap. In landscape it spans −42 to +8 with the second at
        // +16, an 8-pt gap. Change these offsets together.
        val yPildora1 = centroY - (if (esHorizontal) 42f else 48f)

        // The pill is centred on centroX. Its width is 75% of the canvas clamped to 260–430, so a
        // 595-wide canvas gives 430 and a 300-wide one gives 260.
        el.add(
            ElementoVisual.Rectangulo(
                xPt = centroX - wPildora1 / 2f,
                yPt = yPildora1,
                anchoPt = wPildora1,
                altoPt = hPildora1,
                colorHex = cfg.colorPrimarioHex,
                grosorLinea = hPildora1 / 2f,
                opacidad = 0.22f,
                esRedondeado = true
            )
        )
        // The font bytes are fetched once and shared by both pills. If they are null, neither word
        // is rendered as an image, and both fall back to text blocks.
        val bytesFuenteSemiportada = obtenerBytesFuenteTitulo(cfg)
        val base64Sup = bytesFuenteSemiportada?.let { bytes ->
            renderizarTextoPantonPng(
                textoContenido = palabraSuperior,
                wPt = wPildora1,
                hPt = hPildora1,
                tamSize = tamFontSup,
                colorHex = "#1E293B",
                fontBytes = bytes
            )
        }
        // This fallback runs when there are no font bytes or the render returns null or blank. The
        // text block is centred vertically in the pill by (height − font)/2; in portrait that is
        // (58 − 36)/2 = 11 pt below the pill top.
        if (!base64Sup.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPildora1 / 2f, yPildora1, wPildora1, hPildora1, base64Sup, rotacion = 0f, proporcionAjustada = true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - wPildora1 / 2f,
                    yPt = yPildora1 + (hPildora1 - tamFontSup) / 2f,
                    anchoPt = wPildora1,
                    altoPt = tamFontSup + 6f,
                    texto = palabraSuperior,
                    tamanoSp = tamFontSup,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuenteFamilia = "Panton Black Caps"
                )
            )
        }

        val wPildora2 = (w * 0.55f).coerceIn(190f, 330f)
        val hPildora2 = if (esHorizontal) 42f else 48f
        val tamFontInf = if (esHorizontal) 26f else 30f
        val yPildora2 = centroY + (if (esHorizontal) 16f else 20f)

        el.add(
            ElementoVisual.Rectangulo(
                xPt = centroX - wPildora2 / 2f,
                yPt = yPildora2,
                anchoPt = wPildora2,
                altoPt = hPildora2,
                colorHex = cfg.colorSecundarioHex,
                grosorLinea = hPildora2 / 2f,
                opacidad = 0.22f,
                esRedondeado = true
            )
        )
        val base64Inf = bytesFuenteSemiportada?.let { bytes ->
            renderizarTextoPantonPng(
                textoContenido = palabraInferior,
                wPt = wPildora2,
                hPt = hPildora2,
                tamSize = tamFontInf,
                colorHex = "#1E293B",
                fontBytes = bytes
            )
        }
        if (!base64Inf.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPildora2 / 2f, yPildora2, wPildora2, hPildora2, base64Inf, rotacion = 0f, proporcionAjustada = true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - wPildora2 / 2f,
                    yPt = yPildora2 + (hPildora2 - tamFontInf) / 2f,
                    anchoPt = wPildora2,
                    altoPt = tamFontInf + 6f,
                    texto = palabraInferior,
                    tamanoSp = tamFontInf,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuenteFamilia = "Panton Black Caps"
                )
            )
        }

        // Decoración inferior (divisor premium)
        val yDivisor = yPildora2 + hPildora2 + (if (esHorizontal) 20f else 26f)
        // Each divider line is 68 pt long. They run from centroX − 85 to −17 and from +17 to +85,
        // leaving a 34-pt gap around centroX for the accent drawn next.
        el.add(ElementoVisual.Rectangulo(centroX - 85f, yDivisor, 68f, 1.3f, "#1E293B", grosorLinea = 1f, esRedondeado = true))
        el.add(ElementoVisual.Rectangulo(centroX + 17f, yDivisor, 68f, 1.3f, "#1E293B", grosorLinea = 1f, esRedondeado = true))
        // Acento central del divisor
        el.inyectarAcentoDivisor(centroX, yDivisor, 12f, cfg.colorPrimarioHex, cfg)

        // Marca de agua corporativa en esquina
        el.add(ElementoVisual.IconoLousm(w - 18f, h - 20f, 11.5f, 14.3f, cfg.colorPrimarioHex, opacidad = 0.35f, esBlancoOAlpha = true))

        // By default the page name is the two words joined by a space; the section wrappers pass
        // explicit names.
        return PaginaAgenda(nombrePagina, el)
    }

    /**
     * Semiportadas de las secciones de programación y evaluación.
     */
    fun construirPortadaProgramacionMensual(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PROGRAMACIÓN", "MENSUAL", "Portada Mensual")
    }

    fun construirPortadaProgramacionSemanal(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PROGRAMACIÓN", "SEMANAL", "Portada Semanal")
    }

    fun construirPortadaProgramacionDiaria(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PROGRAMACIÓN", "DIARIA", "Portada Diaria")
    }

    fun construirPortadaEvaluacion(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "REGISTRO", "DE EVALUACIÓN", "Portada Evaluación")
    }

    /**
     * Cubierta de separación para una carga académica de Bachillerato.
     * Muestra el año (curso), la sección y la asignatura (o especialidad) del docente.
     */
    fun construirPortadaCargaBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        numeroCarga: Int,
        seccionInfo: AsignacionSeccionBachiller?,
        especialidadFallback: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val esHorizontal = w > h

        // A blank or whitespace-only value counts as missing. With no year, the badge shows the
        // load number instead, and that text also ends up in the page name.
        val txtAnio = seccionInfo?.anioCurso?.trim()?.takeIf { it.isNotBlank() }?.uppercase() ?: "CARGA ACADÉMICA #$numeroCarga"
        val txtSeccionRaw = seccionInfo?.seccion?.trim()?.takeIf { it.isNotBlank() }?.uppercase()
        val txtSeccion = when {
            txtSeccionRaw == null -> "SECCIÓN: _____"
            // Text that already starts with "SECC" is kept as is, so the prefix is not doubled.
            // Any other value is quoted, so "b" becomes SECCIÓN "B".
            txtSeccionRaw.startsWith("SECC") -> txtSeccionRaw
            else -> "SECCIÓN \"$txtSeccionRaw\""
        }
        // The subject falls back first to the teacher's speciality and then to the fixed "ÁREA DE
        // FORMACIÓN". Each candidate is trimmed and uppercased.
        val txtAsignatura = seccionInfo?.asignatura?.trim()?.takeIf { it.isNotBlank() }?.uppercase()
            ?: especialidadFallback.trim().takeIf { it.isNotBlank() }?.uppercase() ?: "ÁREA DE FORMACIÓN"

        // Fondo delicado premium
        el.aplicarFondoTranslúcidoSeccion(lienzo, cfg, numeroCarga * 37)

        // Esquina decorativa
        val tamRacimo = 50f
        val mEsquina = if (esHorizontal) 48f else 55f
        el.dibujarRacimoDecorativo(mEsquina, mEsquina, tamRacimo, cfg, espejado = false, derecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, mEsquina, tamRacimo, cfg, espejado = true, derecha = true)
        el.dibujarRacimoDecorativo(mEsquina, h - mEsquina, tamRacimo, cfg, espejado = true, derecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, h - mEsquina, tamRacimo, cfg, espejado = false, derecha = true)

        val centroX = w / 2f
        val centroY = h * 0.45f

        val draw1Path = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }

        // Destello sobre la etiqueta y las píldoras
        val yIcono = centroY - (if (esHorizontal) 112f else 135f)
        // The flash sits higher than on the plain semi-cover (112/135 instead of 92/112) so the
        // preliminary label at yIcono + 40 fits above the first badge.
        el.inyectarDestelloSuperior(centroX, yIcono, cfg)

        // Etiqueta preliminar
        el.add(
            ElementoVisual.BloqueTexto(
                xPt = centroX - 120f,
                yPt = yIcono + 40f,
                anchoPt = 240f,
                altoPt = 12f,
                texto = "EXPEDIENTE PEDAGÓGICO DE SECCIÓN • CARGA #$numeroCarga",
                tamanoSp = 7.5f,
                colorHex = cfg.colorTextoGrisHex,
                esNegrita = true,
                alineacion = TextAlign.Center,
                fuenteFamilia = "Panton Black Caps"
            )
        )

        // === 1. BADGE PRINCIPAL: AÑO ACADÉMICO ===
        val wPill1 = (w * 0.72f).coerceIn(240f, 410f)
        val hPill1 = if (esHorizontal) 46f else 54f
        val font1 = if (esHorizontal) 28f else 33f
        val yPill1 = centroY - (if (esHorizontal) 56f else 66f)

        el.add(
            ElementoVisual.Rectangulo(
                xPt = centroX - wPill1 / 2f,
                yPt = yPill1,
                anchoPt = wPill1,
                altoPt = hPill1,
                colorHex = cfg.colorPrimarioHex,
                grosorLinea = hPill1 / 2f,
                opacidad = 0.24f,
                esRedondeado = true
            )
        )
        // If no image comes back (null or blank), the same text is drawn as a centred text block
        // in the same box.
        val base64Anio = generarImagenTituloEspecial(txtAnio, wPill1, hPill1, font1, "#1E293B", cfg)
        if (!base64Anio.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill1 / 2f, yPill1, wPill1, hPill1, base64Anio, rotacion = 0f, proporcionAjustada = true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - wPill1 / 2f,
                    yPt = yPill1 + (hPill1 - font1) / 2f,
                    anchoPt = wPill1,
                    altoPt = font1 + 6f,
                    texto = txtAnio,
                    tamanoSp = font1,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuenteFamilia = "Panton Black Caps"
                )
            )
        }

        // === 2. BADGE SECUNDARIO: LETRA DE LA SECCIÓN ===
        val wPill2 = (w * 0.52f).coerceIn(180f, 310f)
        val hPill2 = if (esHorizontal) 38f else 44f
        val font2 = if (esHorizontal) 21f else 25f
        // The badges stack with 10-pt gaps. In portrait the first spans centroY − 66 to −12, the
        // second −2 to +42, and the third +52 to +92, so the divider falls at +116.
        val yPill2 = yPill1 + hPill1 + 10f

        el.add(
            ElementoVisual.Rectangulo(
                xPt = centroX - wPill2 / 2f,
                yPt = yPill2,
                anchoPt = wPill2,
                altoPt = hPill2,
                colorHex = cfg.colorSecundarioHex,
                grosorLinea = hPill2 / 2f,
                opacidad = 0.26f,
                esRedondeado = true
            )
        )
        val base64Secc = generarImagenTituloEspecial(txtSeccion, wPill2, hPill2, font2, "#1E293B", cfg)
        if (!base64Secc.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill2 / 2f, yPill2, wPill2, hPill2, base64Secc, rotacion = 0f, proporcionAjustada = true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - wPill2 / 2f,
                    yPt = yPill2 + (hPill2 - font2) / 2f,
                    anchoPt = wPill2,
                    altoPt = font2 + 6f,
                    texto = txtSeccion,
                    tamanoSp = font2,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuenteFamilia = "Panton Black Caps"
                )
            )
        }

        // === 3. BADGE TERCIARIO: ASIGNATURA ESPECIALIDAD DOCENTE ===
        val wPill3 = (w * 0.66f).coerceIn(220f, 380f)
        val hPill3 = if (esHorizontal) 34f else 40f
        val font3 = if (esHorizontal) 15f else 18f
        val yPill3 = yPill2 + hPill2 + 10f

        // Unlike the two tinted badges above, this one has a white fill with a 1.5-pt border in
        // the primary colour. Its text also uses the primary colour rather than the dark slate.
        el.add(
            ElementoVisual.Rectangulo(
                xPt = centroX - wPill3 / 2f,
                yPt = yPill3,
                anchoPt = wPill3,
                altoPt = hPill3,
                colorHex = "#FFFFFF",
                grosorLinea = hPill3 / 2f,
                colorBorde = cfg.colorPrimarioHex,
                anchoBorde = 1.5f,
                esRedondeado = true
            )
        )
        val base64Asig = generarImagenTituloEspecial(txtAsignatura, wPill3, hPill3, font3, cfg.colorPrimarioHex, cfg)
        if (!base64Asig.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill3 / 2f, yPill3, wPill3, hPill3, base64Asig, rotacion = 0f, proporcionAjustada = true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - wPill3 / 2f,
                    yPt = yPill3 + (hPill3 - font3) / 2f,
                    anchoPt = wPill3,
                    altoPt = font3 + 4f,
                    texto = txtAsignatura,
                    tamanoSp = font3,
                    colorHex = cfg.colorPrimarioHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuenteFamilia = "Panton Black Caps"
                )
            )
        }

        // Decoración inferior premium con divisores
        val yDivisor = yPill3 + hPill3 + (if (esHorizontal) 18f else 24f)
        el.add(ElementoVisual.Rectangulo(centroX - 85f, yDivisor, 68f, 1.3f, "#1E293B", grosorLinea = 1f, esRedondeado = true))
        el.add(ElementoVisual.Rectangulo(centroX + 17f, yDivisor, 68f, 1.3f, "#1E293B", grosorLinea = 1f, esRedondeado = true))
        // Acento central del divisor
        el.inyectarAcentoDivisor(centroX, yDivisor, 12f, cfg.colorPrimarioHex, cfg)

        // Título breve indicativo
        if (seccionInfo?.esDocenteGuia == true) {
            // This line is only added when esDocenteGuia is true; a null seccionInfo adds nothing.
            // It sits 14 pt below the divider.
            el.add(
                ElementoVisual.BloqueTexto(
                    xPt = centroX - 130f,
                    yPt = yDivisor + 14f,
                    anchoPt = 260f,
                    altoPt = 14f,
                    texto = "★ PROFESOR GUÍA / ORIENTADOR DE ESTA SECCIÓN ★",
                    tamanoSp = 8f,
                    colorHex = cfg.colorSecundarioHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuenteFamilia = "Panton Black Caps"
                )
            )
        }

        // Marca de agua corporativa en esquina
        el.add(ElementoVisual.IconoLousm(w - 18f, h - 20f, 11.5f, 14.3f, cfg.colorPrimarioHex, opacidad = 0.35f, esBlancoOAlpha = true))

        // The name includes txtAnio, so two loads without a year differ only by their number.
        return PaginaAgenda("Portada Carga #$numeroCarga ($txtAnio)", el)
    }
}
