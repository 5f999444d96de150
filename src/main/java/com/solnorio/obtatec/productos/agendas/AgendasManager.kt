package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import kotlin.random.Random

object AgendasManager {

    // --- GESTIÓN DE FUENTES ---
    var pantonBytes: ByteArray? = null
    var clapHandBytes: ByteArray? = null
    var drivingAroundBytes: ByteArray? = null
    var heyBettyBytes: ByteArray? = null
    var dubikDirtBytes: ByteArray? = null
    var frederickaBytes: ByteArray? = null

    // Si la fuente elegida no está cargada se usa Panton
    fun obtenerBytesFuenteTitulo(cfg: ConfigDiseuf1oAgenda): ByteArray? {
        // Falls back only to Panton, so this returns null when Panton itself is not loaded.
        return when (cfg.fuenteTitulos) {
            FuenteTituloAgenda.PANTON -> pantonBytes
            FuenteTituloAgenda.CLAP_HAND -> clapHandBytes ?: pantonBytes
            FuenteTituloAgenda.DRIVING_AROUND -> drivingAroundBytes ?: pantonBytes
            FuenteTituloAgenda.HEY_BETTY -> heyBettyBytes ?: pantonBytes
            FuenteTituloAgenda.DUBIK_DIRT -> dubikDirtBytes ?: pantonBytes
            FuenteTituloAgenda.FREDERICKA -> frederickaBytes ?: pantonBytes
        }
    }

    // --- CALENDARIO ESCOLAR ---
    enum class TipoJornadaCalendario(val fondoHex: String, val textoHex: String) {
        CLASES("#BBDEFB", "#0D47A1"),
        LIBRE("#C8E6C9", "#1B5E20"),
        FERIADO("#FFCDD2", "#B71C1C"),
        VACACIONES("#E1BEE7", "#4A148C"),
        ADMINISTRATIVO("#FFF59D", "#E65100")
    }

    val efemeridesEscolares: Map<String, List<String>>

    // Día de la semana del primer día del mes, con lunes = 0
    private fun obtenerPrimerDiaSemanaLunes(mes: Int, anio: Int): Int {
        // Indexed by mes - 1, so mes must be 1..12 or this throws out of bounds.
        val t = intArrayOf(0, 3, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4)
        var y = anio
        // January and February are counted as months of the previous year, so a leap day falls at
        // the end of the counted year.
        if (mes < 3) y -= 1
        // Sunday-based weekday index, with 0 = Sunday. Adding 6 mod 7 shifts it so Monday = 0.
        // Example: 1 January 2024 gives y = 2023, sum 2514, 2514 % 7 = 1 (Monday), (1 + 6) % 7 =
        // 0.
        val domingoIndex = (y + y / 4 - y / 100 + y / 400 + t[mes - 1] + 1) % 7
        return (domingoIndex + 6) % 7
    }

    private fun obtenerDiasDelMes(mes: Int, anio: Int): Int {
        // An out-of-range month returns 30 instead of failing.
        return when (mes) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            4, 6, 9, 11 -> 30
            // Gregorian rule: 2024 and 2000 give 29, 1900 gives 28.
            2 -> if ((anio % 4 == 0 && anio % 100 != 0) || (anio % 400 == 0)) 29 else 28
            else -> 30
        }
    }

    private fun clasificarDiaCalendario(dia: Int, mes: Int, anio: Int, diaSemana: Int): TipoJornadaCalendario {
        // Expects the Monday = 0 index, so 5 and 6 are the weekend. The weekend wins over
        // everything, so a holiday on a Saturday shows as LIBRE. After that the order is holiday,
        // then vacation, then administrative.
        if (diaSemana >= 5) return TipoJornadaCalendario.LIBRE
        val esFeriado = when (mes) {
            1 -> dia == 1
            4 -> dia == 19
            5 -> dia == 1
            6 -> dia == 24
            7 -> dia == 5 || dia == 24
            10 -> dia == 12
            12 -> dia == 24 || dia == 25 || dia == 31
            else -> false
        }
        if (esFeriado) return TipoJornadaCalendario.FERIADO
        val esVacacion = when (mes) {
            1 -> dia in 2..6
            8 -> true
            12 -> dia in 18..23
            else -> false
        }
        if (esVacacion) return TipoJornadaCalendario.VACACIONES
        val esAdmin = when (mes) {
            7 -> dia in 25..31
            9 -> dia in 15..18
            else -> false
        }
        if (esAdmin) return TipoJornadaCalendario.ADMINISTRATIVO
        return TipoJornadaCalendario.CLASES
    }

    // --- HELPERS VISUALES ---
    private fun MutableList<ElementoVisual>.agregarMarcoYPie(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        textoPie: String
    ) {
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja

        // 1. Capa inferior: Patrón de fondo repetitivo
        inyectarPatronDoodles(lienzo, cfg)

        // 2. Elementos Decorativos de fondo (con opacidad configurada)
        cfg.decoraciones.forEach { dec ->
            val radioReal = lienzo.ancho * dec.radio
            // The radius is scaled by the width for both axes, so decorations stay circular. cx
            // and cy are fractions of the canvas.
            val xCentro = lienzo.ancho * dec.cx
            val yCentro = lienzo.alto * dec.cy
            add(
                ElementoVisual.Elipse(
                    x = xCentro - radioReal,
                    y = yCentro - radioReal,
                    anchoFigura = radioReal * 2f,
                    altoFigura = radioReal * 2f,
                    colorHex = dec.colorHex,
                    opacidadDecorativo = dec.opacidad,
                    esDecorativo = true
                )
            )
        }

        // 3. Marco o Bordes
        dibujarMarcoSegunConfig(lienzo, cfg)

        // 4. Pie de página configurable
        add(
            ElementoVisual.BloqueTexto(
                x = m + 20f, y = h - m + 6f, ancho = w - (m * 2) - 40f, alto = 14f,
                texto = textoPie, tamanoFontSp = 7.5f, colorHex = cfg.colorTextoGrisHex,
                esNegrita = true, alineacion = TextAlign.Center
            )
        )

        // 5. Logo
        val anchoLogo = 11.5f
        val altoLogo = 14.3f
        add(
            ElementoVisual.IconoLousm(
                x = w - anchoLogo - 6.0f, y = h - altoLogo - 6.0f,
                anchoFigura = anchoLogo, altoFigura = altoLogo,
                colorHex = cfg.colorPrimarioHex, opacidadDecorativo = 0.35f,
                esDecorativo = true
            )
        )
    }

    private fun MutableList<ElementoVisual>.dibujarMarcoSegunConfig(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda
    ) {
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja

        // A blank value or the literal text "null" counts as no path. If draw2 is missing, draw1
        // is used for both.
        val d1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val d2 = cfg.draw2Path?.takeIf { it.isNotBlank() && it != "null" } ?: d1
        val tieneDoodles = d1 != null && d1.isNotBlank()

        // Si el tipo de marco es doodle pero no se cargó, hacer fallback a línea curva para evitar un marco invisible
        if (cfg.tipoMarco.esDoodle && tieneDoodles) {
            val p1 = d1!!
            val p2 = d2 ?: p1

            // The clamp keeps pasoAprox at 10.2 or more, so the divisions below never divide by
            // zero.
            val tamDoodle = cfg.sizeMarcoDoodle.coerceIn(12f, 50f)

            // Semilla determinista para que las rotaciones no cambien
            val semilla = (cfg.colorPrimarioHex.hashCode() + cfg.tipoMarco.hashCode()).toLong()
            // Rotations are drawn in a fixed order: top and bottom per i, then left and right per
            // j. Reordering or adding draws changes every later rotation.
            val rng = Random(semilla)

            // Dependerá del tipo de marco la cantidad de dibujos!!!
            // ESCASO -> más espacio (menos doodles), ABUNDANTE -> menos espacio (más doodles)
            val factorPaso = when (cfg.tipoMarco) {
                TipoMarcoAgenda.DOODLE_ABUNDANTE -> 0.85f
                TipoMarcoAgenda.DOODLE_ESCASO, TipoMarcoAgenda.DOODLE_SOLO_DRAW1, TipoMarcoAgenda.DOODLE_SOLO_DRAW2 -> 2.1f
                else -> 1.35f
            }

            val pasoAprox = tamDoodle * factorPaso

            // --- PARED SUPERIOR E INFERIOR ---
            val distX = w - (m * 2f)
            // Example: size 20 and DOODLE_ABUNDANTE gives a step of 17. With w = 595 and m = 20,
            // distX = 555, 555 / 17 = 32.6 becomes 32 doodles, and stepX ≈ 17.34.
            val numDoodlesX = (distX / pasoAprox).toInt().coerceAtLeast(3)
            val stepX = distX / numDoodlesX
            // Inclusive range, so each horizontal wall gets numDoodlesX + 1 doodles reaching both
            // corners, always at least 4.
            for (i in 0..numDoodlesX) {
                // Subtracting half the size centres each doodle on the margin line, not inside it.
                val xPos = m + (i * stepX) - (tamDoodle / 2f)

                // Superior
                val (pTop, colTop) = dibujarMarcoSegunConfigResolverDoodle(cfg, p1, p2, i)
                add(
                    ElementoVisual.DoodleVector(
                        x = xPos, y = m - tamDoodle / 2f,
                        ancho = tamDoodle, alto = tamDoodle,
                        pathData = pTop, pathWidth = 1000, pathHeight = 1000,
                        colorHex = colTop, opacidadDecorativo = 0.75f,
                        rotacionAngulo = rng.nextDouble(-180.0, 180.0).toFloat()
                    )
                )

                // Inferior
                val (pBot, colBot) = dibujarMarcoSegunConfigResolverDoodle(cfg, p1, p2, i + 1)
                add(
                    ElementoVisual.DoodleVector(
                        x = xPos, y = h - m - tamDoodle / 2f,
                        ancho = tamDoodle, alto = tamDoodle,
                        pathData = pBot, pathWidth = 1000, pathHeight = 1000,
                        colorHex = colBot, opacidadDecorativo = 0.75f,
                        rotacionAngulo = rng.nextDouble(-180.0, 180.0).toFloat()
                    )
                )
            }

            // --- PARED IZQUIERDA Y DERECHA ---
            val distY = h - (m * 2f)
            val numDoodlesY = (distY / pasoAprox).toInt().coerceAtLeast(3)
            val stepY = distY / numDoodlesY
            // Starts at 1 and stops before numDoodlesY because the top and bottom loops already
            // drew the corners at i = 0 and i = numDoodlesX.
            for (j in 1 until numDoodlesY) {
                val yPos = m + (j * stepY) - (tamDoodle / 2f)

                // Izquierda
                val (pLeft, colLeft) = dibujarMarcoSegunConfigResolverDoodle(cfg, p1, p2, j)
                add(
                    ElementoVisual.DoodleVector(
                        x = m - tamDoodle / 2f, y = yPos,
                        ancho = tamDoodle, alto = tamDoodle,
                        pathData = pLeft, pathWidth = 1000, pathHeight = 1000,
                        colorHex = colLeft, opacidadDecorativo = 0.75f,
                        rotacionAngulo = rng.nextDouble(-180.0, 180.0).toFloat()
                    )
                )

                // Derecha
                val (pRight, colRight) = dibujarMarcoSegunConfigResolverDoodle(cfg, p1, p2, j + 1)
                add(
                    ElementoVisual.DoodleVector(
                        x = w - m - tamDoodle / 2f, y = yPos,
                        ancho = tamDoodle, alto = tamDoodle,
                        pathData = pRight, pathWidth = 1000, pathHeight = 1000,
                        colorHex = colRight, opacidadDecorativo = 0.75f,
                        rotacionAngulo = rng.nextDouble(-180.0, 180.0).toFloat()
                    )
                )
            }

            return
        }

        // Tipos de marcos. Las líneas gruesas llevan un grosor mínimo de 3.2f
        when (cfg.tipoMarco) {
            TipoMarcoAgenda.LINEA_GRUESA_CURVA -> {
                // Thick lines use 2.2 × grosorMarco with a floor of 3.2. For example, a grosor of
                // 1 gives 2.2, which is raised to 3.2.
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, (cfg.grosorMarco * 2.2f).coerceAtLeast(3.2f), esDecorativo = true))
            }
            TipoMarcoAgenda.LINEA_GRUESA_CUADRADA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", 0f, cfg.colorPrimarioHex, (cfg.grosorMarco * 2.2f).coerceAtLeast(3.2f), esDecorativo = true))
            }
            TipoMarcoAgenda.DOBLE_LINEA_CURVA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, cfg.grosorMarco, esDecorativo = true))
                // Inset 3.5 on every side, which shrinks each dimension by 7. The radius drops by
                // 3 to follow the inner curve but never goes under 4.
                add(ElementoVisual.Rectangulo(m + 3.5f, m + 3.5f, w - (m * 2) - 7f, h - (m * 2) - 7f, "TRANSPARENT", (cfg.radioMarcoHoja - 3f).coerceAtLeast(4f), cfg.colorSecundarioHex, 0.7f, esDecorativo = true))
            }
            TipoMarcoAgenda.DOBLE_LINEA_CUADRADA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", 0f, cfg.colorPrimarioHex, cfg.grosorMarco, esDecorativo = true))
                add(ElementoVisual.Rectangulo(m + 3.5f, m + 3.5f, w - (m * 2) - 7f, h - (m * 2) - 7f, "TRANSPARENT", 0f, cfg.colorSecundarioHex, 0.7f, esDecorativo = true))
            }
            TipoMarcoAgenda.LINEA_DOTS_CURVA -> {
                // Dotted lines need at least 1.8 of thickness.
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, cfg.grosorMarco.coerceAtLeast(1.8f), esPunteado = true, esDecorativo = true))
            }
            TipoMarcoAgenda.LINEA_DOTS_CUADRADA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", 0f, cfg.colorPrimarioHex, cfg.grosorMarco.coerceAtLeast(1.8f), esPunteado = true, esDecorativo = true))
            }
            else -> { // Línea curva por defecto
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, cfg.grosorMarco, esDecorativo = true))
            }
        }
    }

    private fun MutableList<ElementoVisual>.agregarCabeceraModulo(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        tituloSeccion: String,
        subtituloDerecho: String
    ): Float {
        // Content is inset 12 beyond the sheet margin, both horizontally and from the top.
        val m = cfg.margenHoja + 12f
        val w = lienzo.ancho - (m * 2f)
        val topY = cfg.margenHoja + 12f

        // Banner Principal
        add(
            ElementoVisual.Rectangulo(
                x = m, y = topY, ancho = w, alto = 30f,
                colorFondoHex = cfg.colorPrimarioHex, radioEsquinas = cfg.radioContenedores
            )
        )
        // Línea Secundaria Inferior
        add(
            ElementoVisual.Rectangulo(
                x = m + 12f, y = topY + 27.5f, ancho = w - 24f, alto = 2.5f,
                colorFondoHex = cfg.colorSecundarioHex, radioEsquinas = 1.2f
            )
        )

        // Without a subtitle the title takes the full banner width and is centred. Otherwise it
        // gets 60% on the left and the pill takes 36% on the right.
        val anchoTitulo = if (subtituloDerecho.isBlank()) w - 24f else w * 0.6f
        add(
            ElementoVisual.BloqueTexto(
                x = m + 12f, y = topY + 7f, ancho = anchoTitulo, alto = 18f,
                texto = tituloSeccion.uppercase(), tamanoFontSp = 11f,
                colorHex = cfg.colorTextoPrincipalHex, esNegrita = true,
                alineacion = if (subtituloDerecho.isBlank()) TextAlign.Center else TextAlign.Left,
                fontFamilyReference = "Panton Black Caps"
            )
        )

        if (subtituloDerecho.isNotBlank()) {
            val pillW = w * 0.36f
            val pillX = m + w - pillW - 5f
            add(
                ElementoVisual.Rectangulo(
                    x = pillX, y = topY + 5f, ancho = pillW, alto = 20f,
                    colorFondoHex = "#FFFFFF", radioEsquinas = 6f,
                    borde = cfg.colorSecundarioHex, grosorBorde = 1.0f
                )
            )
            add(
                ElementoVisual.BloqueTexto(
                    x = pillX + 4f, y = topY + 8.5f, ancho = pillW - 8f, alto = 14f,
                    texto = subtituloDerecho, tamanoFontSp = 7.5f,
                    colorHex = cfg.colorTextoOscuroHex, esNegrita = true,
                    alineacion = TextAlign.Center
                )
            )
        }

        // Y where the module content should start: the 30-unit banner plus 10 of spacing.
        return topY + 40f
    }

}
