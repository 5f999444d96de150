package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.obtenerFechaActualFormatada
import com.solnorio.obtatec.renderizarTextoPantonPng
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.random.Random
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalEncodingApi::class, ExperimentalTime::class, ExperimentalStdlibApi::class)
object AgendasManager {
    // --- GESTIÓN DE FUENTES ---
    // Las fuentes de títulos se leen de los recursos de la aplicación (composeResources/…/font).
    var pantonBytes: ByteArray? = leerFuenteTitulo(FuenteTituloAgenda.PANTON)
    var clapHandBytes: ByteArray? = leerFuenteTitulo(FuenteTituloAgenda.CLAP_HAND)
    var drivingAroundBytes: ByteArray? = leerFuenteTitulo(FuenteTituloAgenda.DRIVING_AROUND)
    var heyBettyBytes: ByteArray? = leerFuenteTitulo(FuenteTituloAgenda.HEY_BETTY)
    var dubikDirtBytes: ByteArray? = leerFuenteTitulo(FuenteTituloAgenda.DUBIK_DIRT)
    var frederickaBytes: ByteArray? = leerFuenteTitulo(FuenteTituloAgenda.FREDERICKA)

    // Mismo archivo que Res.readBytes("font/<nombreArchivo>"), leído del classpath sin suspender;
    // si falta, la fuente queda en null y los títulos se dibujan como texto.
    private fun leerFuenteTitulo(fuente: FuenteTituloAgenda): ByteArray? =
        AgendasManager::class.java.classLoader
            ?.getResourceAsStream("composeResources/obtatec.composeapp.generated.resources/font/${fuente.nombreArchivo}")
            ?.use { it.readBytes() }

    // Si la fuente elegida no está cargada se usa Panton
    fun obtenerBytesFuenteTitulo(cfg: ConfigDisenoAgenda): ByteArray? {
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
    // Efemérides del año escolar (septiembre a agosto), seis meses por página
    val efemeridesEscolares: Map<String, List<String>> = linkedMapOf(
        "Septiembre" to listOf(
            "08: Día Internacional de la Alfabetización",
            "16: Día de la Preservación de la Capa de Ozono",
            "21: Día Internacional de la Paz",
            "27: Día Mundial del Turismo"
        ),
        "Octubre" to listOf(
            "05: Día Mundial de los Docentes",
            "12: Día de la Resistencia Indígena",
            "16: Día Mundial de la Alimentación",
            "24: Día de las Naciones Unidas",
            "28: Natalicio de Simón Rodríguez"
        ),
        "Noviembre" to listOf(
            "01: Día de Todos los Santos",
            "21: Día del Estudiante Universitario",
            "22: Día del Músico",
            "25: Día de la No Violencia contra la Mujer",
            "29: Natalicio de Andrés Bello"
        ),
        "Diciembre" to listOf(
            "01: Día Mundial de la Lucha contra el SIDA",
            "10: Día de los Derechos Humanos",
            "17: Muerte del Libertador Simón Bolívar",
            "24: Nochebuena",
            "25: Navidad"
        ),
        "Enero" to listOf(
            "01: Año Nuevo",
            "06: Día de Reyes",
            "15: Día del Maestro",
            "23: Día de la Democracia"
        ),
        "Febrero" to listOf(
            "03: Natalicio de Antonio José de Sucre",
            "12: Día de la Juventud (Batalla de La Victoria)",
            "14: Día del Amor y la Amistad",
            "21: Día Internacional de la Lengua Materna"
        ),
        "Marzo" to listOf(
            "08: Día Internacional de la Mujer",
            "10: Natalicio de José María Vargas",
            "22: Día Mundial del Agua",
            "27: Día Mundial del Teatro"
        ),
        "Abril" to listOf(
            "07: Día Mundial de la Salud",
            "19: Declaración de la Independencia (1810)",
            "22: Día de la Tierra",
            "23: Día del Idioma y del Libro"
        ),
        "Mayo" to listOf(
            "01: Día Internacional del Trabajador",
            "03: Día de la Cruz de Mayo",
            "15: Día Internacional de la Familia",
            "31: Día Mundial sin Tabaco"
        ),
        "Junio" to listOf(
            "05: Día Mundial del Ambiente",
            "24: Batalla de Carabobo",
            "27: Día del Periodista",
            "29: Día de San Pedro y San Pablo"
        ),
        "Julio" to listOf(
            "05: Firma del Acta de la Independencia",
            "24: Natalicio del Libertador Simón Bolívar",
            "25: Fundación de Caracas"
        ),
        "Agosto" to listOf(
            "03: Día de la Bandera Nacional",
            "12: Día Internacional de la Juventud",
            "15: Día de la Asunción"
        )
    )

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
        cfg: ConfigDisenoAgenda,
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
                    ancho = radioReal * 2f,
                    alto = radioReal * 2f,
                    colorHex = dec.colorHex,
                    opacidad = dec.opacidad
                )
            )
        }

        // 3. Marco o Bordes
        dibujarMarcoSegunConfig(lienzo, cfg)

        // 4. Pie de página configurable
        add(
            ElementoVisual.BloqueTexto(
                x = m + 20f, y = h - m + 6f, ancho = w - (m * 2) - 40f, alto = 14f,
                texto = textoPie, tamanioPt = 7.5f, colorHex = cfg.colorTextoGrisHex,
                esNegrita = true, alineacion = TextAlign.Center
            )
        )

        // 5. Logo
        val anchoLogo = 11.5f
        val altoLogo = 14.3f
        add(
            ElementoVisual.IconoLousm(
                x = w - anchoLogo - 6.0f, y = h - altoLogo - 6.0f,
                ancho = anchoLogo, alto = altoLogo,
                colorHex = cfg.colorPrimarioHex, opacidad = 0.35f
            )
        )
    }

    private fun MutableList<ElementoVisual>.dibujarMarcoSegunConfig(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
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
                        pathData = pTop, viewW = 1000, viewH = 1000,
                        colorHex = colTop, opacidad = 0.75f,
                        rotacionDeg = rng.nextDouble(-180.0, 180.0).toFloat()
                    )
                )

                // Inferior
                val (pBot, colBot) = dibujarMarcoSegunConfigResolverDoodle(cfg, p1, p2, i + 1)
                add(
                    ElementoVisual.DoodleVector(
                        x = xPos, y = h - m - tamDoodle / 2f,
                        ancho = tamDoodle, alto = tamDoodle,
                        pathData = pBot, viewW = 1000, viewH = 1000,
                        colorHex = colBot, opacidad = 0.75f,
                        rotacionDeg = rng.nextDouble(-180.0, 180.0).toFloat()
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
                        pathData = pLeft, viewW = 1000, viewH = 1000,
                        colorHex = colLeft, opacidad = 0.75f,
                        rotacionDeg = rng.nextDouble(-180.0, 180.0).toFloat()
                    )
                )

                // Derecha
                val (pRight, colRight) = dibujarMarcoSegunConfigResolverDoodle(cfg, p1, p2, j + 1)
                add(
                    ElementoVisual.DoodleVector(
                        x = w - m - tamDoodle / 2f, y = yPos,
                        ancho = tamDoodle, alto = tamDoodle,
                        pathData = pRight, viewW = 1000, viewH = 1000,
                        colorHex = colRight, opacidad = 0.75f,
                        rotacionDeg = rng.nextDouble(-180.0, 180.0).toFloat()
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
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, (cfg.grosorMarco * 2.2f).coerceAtLeast(3.2f)))
            }
            TipoMarcoAgenda.LINEA_GRUESA_CUADRADA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", 0f, cfg.colorPrimarioHex, (cfg.grosorMarco * 2.2f).coerceAtLeast(3.2f)))
            }
            TipoMarcoAgenda.DOBLE_LINEA_CURVA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, cfg.grosorMarco))
                // Inset 3.5 on every side, which shrinks each dimension by 7. The radius drops by
                // 3 to follow the inner curve but never goes under 4.
                add(ElementoVisual.Rectangulo(m + 3.5f, m + 3.5f, w - (m * 2) - 7f, h - (m * 2) - 7f, "TRANSPARENT", (cfg.radioMarcoHoja - 3f).coerceAtLeast(4f), cfg.colorSecundarioHex, 0.7f))
            }
            TipoMarcoAgenda.DOBLE_LINEA_CUADRADA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", 0f, cfg.colorPrimarioHex, cfg.grosorMarco))
                add(ElementoVisual.Rectangulo(m + 3.5f, m + 3.5f, w - (m * 2) - 7f, h - (m * 2) - 7f, "TRANSPARENT", 0f, cfg.colorSecundarioHex, 0.7f))
            }
            TipoMarcoAgenda.LINEA_DOTS_CURVA -> {
                // Dotted lines need at least 1.8 of thickness.
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, cfg.grosorMarco.coerceAtLeast(1.8f), esPunteado = true))
            }
            TipoMarcoAgenda.LINEA_DOTS_CUADRADA -> {
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", 0f, cfg.colorPrimarioHex, cfg.grosorMarco.coerceAtLeast(1.8f), esPunteado = true))
            }
            else -> { // Línea curva por defecto
                add(ElementoVisual.Rectangulo(m, m, w - (m * 2), h - (m * 2), "TRANSPARENT", cfg.radioMarcoHoja, cfg.colorPrimarioHex, cfg.grosorMarco))
            }
        }
    }

    private fun MutableList<ElementoVisual>.agregarCabeceraModulo(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
                colorHex = cfg.colorPrimarioHex, radioEsquinaPt = cfg.radioContenedores
            )
        )
        // Línea Secundaria Inferior
        add(
            ElementoVisual.Rectangulo(
                x = m + 12f, y = topY + 27.5f, ancho = w - 24f, alto = 2.5f,
                colorHex = cfg.colorSecundarioHex, radioEsquinaPt = 1.2f
            )
        )

        // Without a subtitle the title takes the full banner width and is centred. Otherwise it
        // gets 60% on the left and the pill takes 36% on the right.
        val anchoTitulo = if (subtituloDerecho.isBlank()) w - 24f else w * 0.6f
        add(
            ElementoVisual.BloqueTexto(
                x = m + 12f, y = topY + 7f, ancho = anchoTitulo, alto = 18f,
                texto = tituloSeccion.uppercase(), tamanioPt = 11f,
                colorHex = cfg.colorTextoPrincipalHex, esNegrita = true,
                alineacion = if (subtituloDerecho.isBlank()) TextAlign.Center else TextAlign.Left,
                fuente = "Panton Black Caps"
            )
        )

        if (subtituloDerecho.isNotBlank()) {
            val pillW = w * 0.36f
            val pillX = m + w - pillW - 5f
            add(
                ElementoVisual.Rectangulo(
                    x = pillX, y = topY + 5f, ancho = pillW, alto = 20f,
                    colorHex = "#FFFFFF", radioEsquinaPt = 6f,
                    colorBordeHex = cfg.colorSecundarioHex, grosorBordePt = 1.0f
                )
            )
            add(
                ElementoVisual.BloqueTexto(
                    x = pillX + 4f, y = topY + 8.5f, ancho = pillW - 8f, alto = 14f,
                    texto = subtituloDerecho, tamanioPt = 7.5f,
                    colorHex = cfg.colorTextoOscuroHex, esNegrita = true,
                    alineacion = TextAlign.Center
                )
            )
        }

        // Y where the module content should start: the 30-unit banner plus 10 of spacing.
        return topY + 40f
    }

    /**
     * AgendasManager: Generador de agendas, infografías y composiciones.
     */
    // Trazo vectorial del escudo (caja de vista 1600 x 1600)
    val PATH_ESCUDO_NACIONAL = "M 800,0 C 416,0 104,224 104,272 C 104,320 264,736 464,1088 C 560,1264 640,1376 640,1376 C 640,1376 720,1264 816,1088 C 1016,736 1176,320 1176,272 C 1176,224 1184,0 800,0 Z M 800,64 C 928,64 1040,96 1104,144 C 1152,192 1136,256 1088,320 C 928,576 800,800 800,800 C 800,800 672,576 512,320 C 464,256 448,192 496,144 C 560,96 672,64 800,64 Z M 624,384 L 976,384 L 920,976 L 680,976 Z M 704,432 L 896,432 L 864,928 L 736,928 Z M 760,480 L 840,480 L 816,880 L 784,880 Z"
    
    // XML de una forma bloqueada (p:sp) para el isotipo protegido; 12700 EMU por punto
    private fun construirXmlIsotipoProtegido(xPt: Float, yPt: Float, anchoPt: Float, altoPt: Float, colorHex: String, opacidad: Float = 0.35f): String {
        // 12700 EMU per point: 10 pt becomes 127000 EMU. toLong truncates, so fractions of an EMU
        // are dropped.
        val xEmu = (xPt * 12700).toLong()
        val yEmu = (yPt * 12700).toLong()
        val wEmu = (anchoPt * 12700).toLong()
        val hEmu = (altoPt * 12700).toLong()
        // srgbClr expects bare hex digits, so any "#" is removed.
        val hexLimpio = colorHex.replace("#", "")
        // DrawingML alpha is in thousandths of a percent: 0.35 becomes 35000 and 100000 is opaque.
        // The clamp keeps opacity values outside 0..1 within the valid range.
        val alphaEmu = (opacidad * 100000).toInt().coerceIn(0, 100000)

        // The path uses its own 1000 x 1000 space, which is stretched to the a:ext size. The
        // square from 200 to 800 therefore always covers the middle 60% of the box.
        return """
    <p:sp>
      <p:nvSpPr>
        <p:cNvPr id="9999" name="Logo_Vantor_Protegido"/>
        <p:cNvSpPr>
          <a:spLocks noSelect="1" noMove="1" noResize="1" noRot="1" noEditPoints="1"/>
        </p:cNvSpPr>
        <p:nvPr>
          <p:userDrawn val="0"/>
        </p:nvPr>
      </p:nvSpPr>
      <p:spPr>
        <a:xfrm>
          <a:off x="$xEmu" y="$yEmu"/>
          <a:ext cx="$wEmu" cy="$hEmu"/>
        </a:xfrm>
        <a:custGeom>
          <a:avLst/>
          <a:gdLst/>
          <a:ahLst/>
          <a:cxnLst/>
          <a:rect l="0" t="0" r="1000" b="1000"/>
          <a:pathLst>
            <a:path w="1000" h="1000">
              <a:moveTo><a:pt x="200" y="200"/></a:moveTo>
              <a:lnTo><a:pt x="800" y="200"/></a:lnTo>
              <a:lnTo><a:pt x="800" y="800"/></a:lnTo>
              <a:lnTo><a:pt x="200" y="800"/></a:lnTo>
              <a:close/>
            </a:path>
          </a:pathLst>
        </a:custGeom>
        <a:solidFill>
          <a:srgbClr val="$hexLimpio">
            <a:alpha val="$alphaEmu"/>
          </a:srgbClr>
        </a:solidFill>
        <a:ln><a:noFill/></a:ln>
      </p:spPr>
    </p:sp>
    """.trimIndent()
    }

    // --------------------------------------------------------------------------------------------------
    // HELPERS DE SUBCOMPONENTES Y CUADRÍCULAS VECTORIALES
    // --------------------------------------------------------------------------------------------------

    private fun MutableList<ElementoVisual>.dibujarTabla(
        x: Float, y: Float, anchoTotal: Float,
        altoFilaCabecera: Float, altoFilaDatos: Float,
        numFilasDatos: Int,
        columnas: List<Pair<String, Float>>,
        cfg: ConfigDisenoAgenda,
        textosPrimeraColumna: List<String> = emptyList()
    ) {
        // The floor avoids dividing by zero when all weights are zero. columnas must still hold at
        // least one entry, because the first-column width reads columnas.first().
        val sumaPesos = columnas.sumOf { it.second.toDouble() }.toFloat().coerceAtLeast(0.01f)
        // A 14 header with 5 rows of 12 gives a total height of 74.
        val altoTotal = altoFilaCabecera + numFilasDatos * altoFilaDatos
        val radioTabla = cfg.radioContenedores

        // Contenedor de fondo
        add(ElementoVisual.Rectangulo(x, y, anchoTotal, altoTotal, "#FFFFFF", radioEsquinaPt = radioTabla))
        
        // Cabecera
        add(ElementoVisual.Rectangulo(x, y, anchoTotal, altoFilaCabecera, cfg.colorSecundarioHex, radioEsquinaPt = radioTabla))
        
        // Líneas divisorias horizontales
        for (fila in 0 until numFilasDatos) {
            val rowY = y + altoFilaCabecera + fila * altoFilaDatos
            // Lines go only between rows. The bottom edge of the last row is drawn by the border
            // added at the end.
            if (fila < numFilasDatos - 1) {
                // Inset by 2 on each side so the line stays inside the rounded corners.
                add(ElementoVisual.Rectangulo(x + 2f, rowY + altoFilaDatos, anchoTotal - 4f, 0.6f, cfg.colorLineaHex, 0f))
            }
        }

        // Títulos de columna centrados y separadores verticales
        var curX = x
        // Widths are proportional to weight. With weights 1, 2, 1 and a total of 200, the columns
        // are 50, 100 and 50.
        columnas.forEachIndexed { index, (tituloCol, peso) ->
            val colW = (peso / sumaPesos) * anchoTotal
            add(ElementoVisual.BloqueTexto(
                x = curX + 2f,
                y = y + altoFilaCabecera / 2f - 5f,
                ancho = colW - 4f,
                alto = 12f,
                texto = tituloCol,
                tamanioPt = 7.5f,
                colorHex = cfg.colorTextoSecundarioHex,
                esNegrita = true,
                alineacion = TextAlign.Center
            ))
            // Each later column gets a separator on its left edge. The first column has none
            // because the outer border covers it.
            if (index > 0) {
                add(ElementoVisual.Rectangulo(curX, y + 2f, 0.7f, altoTotal - 4f, cfg.colorLineaHex, 0f))
            }
            curX += colW
        }

        // Etiquetas en la primera columna
        val anchoCol0 = (columnas.first().second / sumaPesos) * anchoTotal
        for (fila in 0 until numFilasDatos) {
            val rowY = y + altoFilaCabecera + fila * altoFilaDatos
            // getOrNull leaves rows without a text blank and ignores extra texts.
            val txtCol0 = textosPrimeraColumna.getOrNull(fila)
            if (!txtCol0.isNullOrBlank()) {
                add(ElementoVisual.BloqueTexto(
                    x = x + 3f,
                    y = rowY + altoFilaDatos / 2f - 4.5f,
                    ancho = anchoCol0 - 6f,
                    alto = 11f,
                    texto = txtCol0,
                    tamanioPt = 7.0f,
                    colorHex = cfg.colorPrimarioHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center
                ))
            }
        }

        // Borde de la tabla
        add(ElementoVisual.Rectangulo(x, y, anchoTotal, altoTotal, "TRANSPARENT", radioEsquinaPt = radioTabla, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1.2f))
    }

    /**
     * Sistema generativo de composiciones con círculos.
     * Coloca formas grandes, medianas y pequeñas con degradado radial a partir de una semilla.
     */
    fun MutableList<ElementoVisual>.inyectarComposicionGenerativaCirculos(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        semilla: Long
    ) {
        // The same seed gives the same composition. Every rng call below shifts all later values,
        // so adding, removing or reordering calls changes the whole layout.
        val rng = Random(semilla)
        val w = lienzo.ancho
        val h = lienzo.alto

        // 1. Forma Principal Superior Derecha (cortada por el borde superior)
        val relXPrincipal = rng.nextDouble(0.48, 0.65).toFloat()
        // A negative relY places the shape's top above the canvas, so the top edge cuts it.
        val relYPrincipal = rng.nextDouble(-0.12, 0.02).toFloat()
        // The triple holds (relX, relY, relTam). x uses the width, y uses the height, and size
        // always uses the width.
        val formaPrincipal = Triple(relXPrincipal, relYPrincipal, rng.nextDouble(0.55, 0.78).toFloat())

        // 2. Forma Complementaria Izquierda (cortada por el borde izquierdo)
        val relXSec = rng.nextDouble(-0.20, -0.05).toFloat()
        val relYSec = rng.nextDouble(0.28, 0.46).toFloat()
        val formaSecundaria = Triple(relXSec, relYSec, rng.nextDouble(0.42, 0.62).toFloat())

        // 3. Forma de Base (en el tercio inferior)
        val formaTercera = Triple(rng.nextDouble(0.42, 0.60).toFloat(), rng.nextDouble(0.64, 0.78).toFloat(), rng.nextDouble(0.48, 0.68).toFloat())

        val formasGrandes = listOf(formaPrincipal, formaSecundaria, formaTercera)

        // Formas grandes, alternando color secundario y primario
        formasGrandes.forEachIndexed { i, (relX, relY, relTam) ->
            val tam = w * relTam
            // For large shapes, x and y are the top-left corner, not the centre. With w = 1000 and
            // relTam = 0.6, the shape is 600 wide starting at x.
            val x = w * relX
            val y = h * relY
            // Even indices use the secondary colour, so the main and base shapes are secondary and
            // the left shape is primary.
            val color = if (i % 2 == 0) cfg.colorSecundarioHex else cfg.colorPrimarioHex
            val opacidad = rng.nextDouble(0.92, 1.0).toFloat()

            // Elipse con degradado radial
            add(
                ElementoVisual.Elipse(
                    x = x,
                    y = y,
                    ancho = tam,
                    alto = tam * rng.nextDouble(0.88, 1.12).toFloat(),
                    colorHex = color,
                    opacidad = opacidad
                )
            )
        }

        // Círculos medianos
        val cantidadMedianos = rng.nextInt(3, 5)
        // nextInt(3, 5) excludes 5, so there are 3 or 4 medium circles. The else branches are used
        // only for m = 3.
        for (m in 0 until cantidadMedianos) {
            // Posición relativa según el índice del círculo
            val relX = when (m) {
                0 -> rng.nextDouble(0.08, 0.24).toFloat()
                1 -> rng.nextDouble(0.72, 0.88).toFloat()
                2 -> rng.nextDouble(0.12, 0.32).toFloat()
                else -> rng.nextDouble(0.65, 0.82).toFloat()
            }
            val relY = when (m) {
                0 -> rng.nextDouble(0.10, 0.22).toFloat()
                1 -> rng.nextDouble(0.42, 0.58).toFloat()
                2 -> rng.nextDouble(0.76, 0.88).toFloat()
                else -> rng.nextDouble(0.20, 0.35).toFloat()
            }
            // The diameter scales with the width. Subtracting half of it below centres the circle
            // on (relX, relY).
            val diametro = w * rng.nextDouble(0.12, 0.22).toFloat()
            val color = if (m % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex

            add(
                ElementoVisual.Elipse(
                    x = w * relX - diametro / 2,
                    y = h * relY - diametro / 2,
                    ancho = diametro,
                    alto = diametro,
                    colorHex = color,
                    opacidad = 1.0f
                )
            )
        }

        // Círculos pequeños dispersos, fuera de la zona del título
        val satelites = rng.nextInt(4, 7)
        // nextInt(4, 7) gives 4 to 6 attempts. A skipped attempt is not replaced, so fewer circles
        // may appear.
        for (s in 0 until satelites) {
            val posX = rng.nextDouble(0.06, 0.94).toFloat() * w
            val posY = rng.nextDouble(0.05, 0.92).toFloat() * h
            
            // The title zone is 10–26% of the height by 15–85% of the width, with exclusive
            // bounds.
            val enZonaTitulo = (posY > h * 0.10f && posY < h * 0.26f) && (posX > w * 0.15f && posX < w * 0.85f)
            if (enZonaTitulo) continue

            // Small circles use absolute sizes of 16–42 and do not scale with the canvas.
            val tamPequeno = rng.nextDouble(16.0, 42.0).toFloat()
            val color = if (rng.nextBoolean()) cfg.colorSecundarioHex else cfg.colorPrimarioHex
            
            add(
                ElementoVisual.Elipse(
                    x = posX - tamPequeno / 2,
                    y = posY - tamPequeno / 2,
                    ancho = tamPequeno,
                    alto = tamPequeno,
                    colorHex = color,
                    opacidad = rng.nextDouble(0.85, 1.0).toFloat()
                )
            )
        }
    }

    /**
     * Sistema generativo de Abstracciones Poligonales.
     * Construye franjas geométricas angulares con la misma gama cromática.
     */
    fun MutableList<ElementoVisual>.inyectarComposicionGenerativaPoligonos(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        @Suppress("UNUSED_PARAMETER") semilla: Long
    ) {
        val w = lienzo.ancho
        val h = lienzo.alto
        // The viewbox equals the canvas size, so path coordinates map 1:1 to canvas units.
        // Fractional sizes are truncated.
        val W = w.toInt()
        val H = h.toInt()

        val cPrim = cfg.colorPrimarioHex
        val cSec  = cfg.colorSecundarioHex
        // A blank tertiary colour falls back to a fixed dark colour.
        val colorOscuro = if (cfg.colorTerciarioHex.isNotBlank()) cfg.colorTerciarioHex else "#0F172A"

        // Puntos de corte del plano oscuro
        val yCorteIzq = (h * 0.72f).toInt()   // Borde izquierdo del corte: a 72% de altura
        val yCorteDer = (h * 0.44f).toInt()   // Borde derecho del corte: a 44% de altura
        // The bevel is in viewbox units, which equal canvas units here.
        val grosorBisel = 14                   // Grosor del bisel en px virtuales

        // 1. PLANO OSCURO SUPERIOR (trapecio de ancho completo)
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            pathData = "M 0 0 L ${W} 0 L ${W} $yCorteDer L 0 $yCorteIzq Z",
            viewW = W, viewH = H,
            colorHex = colorOscuro,
            opacidad = 0.98f
        ))

        // 2. BISEL — franja que sigue el corte del plano oscuro
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            pathData = "M 0 $yCorteIzq L ${W} $yCorteDer L ${W} ${yCorteDer + grosorBisel} L 0 ${yCorteIzq + grosorBisel} Z",
            viewW = W, viewH = H,
            colorHex = cSec,
            opacidad = 1.0f
        ))

        // 3. Triángulo superior derecho
        val wShardTop = (w * 0.40f).toInt()
        val hShardTop = (h * 0.22f).toInt()
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            pathData = "M $W 0 L $W $hShardTop L ${W - wShardTop} 0 Z",
            viewW = W, viewH = H,
            colorHex = cPrim,
            opacidad = 0.40f
        ))

        // Triángulo izquierdo bajo el bisel, apuntando hacia la derecha
        val yBaseInfIzq = yCorteIzq + grosorBisel + 16
        // The triangle starts 16 below the bevel. With h = 1000 that is 720 + 14 + 16 = 750, and
        // it spans 750–950 with its tip at 850. hShardIzq / 2 is integer division.
        val hShardIzq = (h * 0.20f).toInt()
        val wShardIzq = (w * 0.35f).toInt()
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            pathData = "M 0 $yBaseInfIzq L $wShardIzq ${yBaseInfIzq + hShardIzq / 2} L 0 ${yBaseInfIzq + hShardIzq} Z",
            viewW = W, viewH = H,
            colorHex = cPrim,
            opacidad = 0.25f
        ))

        // 4. Triángulo inferior derecho
        val wInfDer = (w * 0.42f).toInt()
        val hInfDer = (h * 0.26f).toInt()
        // The following strip is 12 units thick along this triangle's hypotenuse.
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            pathData = "M $W $H L ${W - wInfDer} $H L $W ${H - hInfDer} Z",
            viewW = W, viewH = H,
            colorHex = cPrim,
            opacidad = 0.30f
        ))
        // Borde del triángulo inferior
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            pathData = "M ${W - wInfDer} $H L $W ${H - hInfDer} L $W ${H - hInfDer + 12} L ${W - wInfDer + 12} $H Z",
            viewW = W, viewH = H,
            colorHex = cSec,
            opacidad = 0.85f
        ))
    }

    /**
     * Inyecta el trazo vectorial del escudo sobre un fondo de color,
     * como marca de agua a la derecha y como estampado en la esquina inferior izquierda.
     */
    fun MutableList<ElementoVisual>.inyectarComposicionGenerativaEscudo(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
    ) {
        val w = lienzo.ancho
        val h = lienzo.alto

        // Color de fondo: terciario o verde oscuro por defecto
        val colorFondo = if (cfg.colorTerciarioHex.isNotBlank()) cfg.colorTerciarioHex else "#06240D"

        // 1. Fondo de color a lienzo completo
        add(ElementoVisual.Rectangulo(0f, 0f, w, h, colorFondo, 0f))

        // 2. Marca de agua extensa, desplazada hacia la derecha
        val tamanoMarcaAgua = w * 1.1f
        // The watermark is 1.1 times the width and starts at w minus 45% of its size. With w =
        // 1000, size 1100 and x = 505, so it runs past the right edge up to 1605.
        val xMarcaAgua = w - tamanoMarcaAgua * 0.45f
        // This centres the watermark vertically. y is negative when the size exceeds h.
        val yMarcaAgua = (h - tamanoMarcaAgua) / 2f
        add(ElementoVisual.DoodleVector(
            x = xMarcaAgua, y = yMarcaAgua,
            ancho = tamanoMarcaAgua, alto = tamanoMarcaAgua,
            pathData = PATH_ESCUDO_NACIONAL,
            viewW = 1600, 
            viewH = 1600,
            colorHex = cfg.colorSecundarioHex,
            opacidad = 0.08f // Muy suave de "marca de agua al fondo"
        ))

        // 3. Estampado frontal en la esquina inferior izquierda
        val colorEscudo = cfg.colorPrimarioHex
        // The square box matches the square 1600 viewbox, so the shield keeps its proportions.
        val tamanoFrontal = w * 0.48f 
        val margenX = w * 0.02f
        // The bottom sits 7% of the height above the lower edge. With w = h = 1000, size 480 gives
        // y = 1000 − 480 − 70 = 450.
        val margenY = h - tamanoFrontal - (h * 0.07f)
        
        add(ElementoVisual.DoodleVector(
            x = margenX, y = margenY,
            ancho = tamanoFrontal, alto = tamanoFrontal,
            pathData = PATH_ESCUDO_NACIONAL,
            viewW = 1600,
            viewH = 1600,
            colorHex = colorEscudo,
            opacidad = 1.0f
        ))
    }

    /**
     * Generador central de semiportadas / cubiertas divisorias.
     * Crea una semiportada con dos píldoras de título, racimos en las esquinas y un divisor decorativo.
     */
    fun construirSemiportada(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
        el.dibujarRacimoDecorativo(mEsquina, mEsquina, tamRacimo, cfg, invertirColores = false, espejoDerecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, mEsquina, tamRacimo, cfg, invertirColores = true, espejoDerecha = true)
        el.dibujarRacimoDecorativo(mEsquina, h - mEsquina, tamRacimo, cfg, invertirColores = true, espejoDerecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, h - mEsquina, tamRacimo, cfg, invertirColores = false, espejoDerecha = true)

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
                x = centroX - wPildora1 / 2f,
                y = yPildora1,
                ancho = wPildora1,
                alto = hPildora1,
                colorHex = cfg.colorPrimarioHex,
                radioEsquinaPt = hPildora1 / 2f,
                opacidad = 0.22f
            )
        )
        // The font bytes are fetched once and shared by both pills. If they are null, neither word
        // is rendered as an image, and both fall back to text blocks.
        val bytesFuenteSemiportada = obtenerBytesFuenteTitulo(cfg)
        val base64Sup = bytesFuenteSemiportada?.let { bytes ->
            renderizarTextoPantonPng(
                texto = palabraSuperior,
                anchoPt = wPildora1,
                altoPt = hPildora1,
                tamanioPt = tamFontSup,
                colorHex = "#1E293B",
                fontBytes = bytes
            )
        }
        // This fallback runs when there are no font bytes or the render returns null or blank. The
        // text block is centred vertically in the pill by (height − font)/2; in portrait that is
        // (58 − 36)/2 = 11 pt below the pill top.
        if (!base64Sup.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPildora1 / 2f, yPildora1, wPildora1, hPildora1, base64Sup, rotacionDeg = 0f))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - wPildora1 / 2f,
                    y = yPildora1 + (hPildora1 - tamFontSup) / 2f,
                    ancho = wPildora1,
                    alto = tamFontSup + 6f,
                    texto = palabraSuperior,
                    tamanioPt = tamFontSup,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
                )
            )
        }

        val wPildora2 = (w * 0.55f).coerceIn(190f, 330f)
        val hPildora2 = if (esHorizontal) 42f else 48f
        val tamFontInf = if (esHorizontal) 26f else 30f
        val yPildora2 = centroY + (if (esHorizontal) 16f else 20f)

        el.add(
            ElementoVisual.Rectangulo(
                x = centroX - wPildora2 / 2f,
                y = yPildora2,
                ancho = wPildora2,
                alto = hPildora2,
                colorHex = cfg.colorSecundarioHex,
                radioEsquinaPt = hPildora2 / 2f,
                opacidad = 0.22f
            )
        )
        val base64Inf = bytesFuenteSemiportada?.let { bytes ->
            renderizarTextoPantonPng(
                texto = palabraInferior,
                anchoPt = wPildora2,
                altoPt = hPildora2,
                tamanioPt = tamFontInf,
                colorHex = "#1E293B",
                fontBytes = bytes
            )
        }
        if (!base64Inf.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPildora2 / 2f, yPildora2, wPildora2, hPildora2, base64Inf, rotacionDeg = 0f))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - wPildora2 / 2f,
                    y = yPildora2 + (hPildora2 - tamFontInf) / 2f,
                    ancho = wPildora2,
                    alto = tamFontInf + 6f,
                    texto = palabraInferior,
                    tamanioPt = tamFontInf,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
                )
            )
        }

        // Decoración inferior (divisor premium)
        val yDivisor = yPildora2 + hPildora2 + (if (esHorizontal) 20f else 26f)
        // Each divider line is 68 pt long. They run from centroX − 85 to −17 and from +17 to +85,
        // leaving a 34-pt gap around centroX for the accent drawn next.
        el.add(ElementoVisual.Rectangulo(centroX - 85f, yDivisor, 68f, 1.3f, "#1E293B", radioEsquinaPt = 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 17f, yDivisor, 68f, 1.3f, "#1E293B", radioEsquinaPt = 1f))
        // Acento central del divisor
        el.inyectarAcentoDivisor(centroX, yDivisor, 12f, cfg.colorPrimarioHex, cfg)

        // Marca de agua corporativa en esquina
        el.add(ElementoVisual.IconoLousm(w - 18f, h - 20f, 11.5f, 14.3f, cfg.colorPrimarioHex, opacidad = 0.35f))

        // By default the page name is the two words joined by a space; the section wrappers pass
        // explicit names.
        return PaginaAgenda(nombrePagina, el)
    }

    /**
     * Semiportadas de las secciones de programación y evaluación.
     */
    fun construirPortadaProgramacionMensual(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PROGRAMACIÓN", "MENSUAL", "Portada Mensual")
    }

    fun construirPortadaProgramacionSemanal(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PROGRAMACIÓN", "SEMANAL", "Portada Semanal")
    }

    fun construirPortadaProgramacionDiaria(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PROGRAMACIÓN", "DIARIA", "Portada Diaria")
    }

    fun construirPortadaEvaluacion(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "REGISTRO", "DE EVALUACIÓN", "Portada Evaluación")
    }

    /**
     * Cubierta de separación para una carga académica de Bachillerato.
     * Muestra el año (curso), la sección y la asignatura (o especialidad) del docente.
     */
    fun construirPortadaCargaBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
        el.dibujarRacimoDecorativo(mEsquina, mEsquina, tamRacimo, cfg, invertirColores = false, espejoDerecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, mEsquina, tamRacimo, cfg, invertirColores = true, espejoDerecha = true)
        el.dibujarRacimoDecorativo(mEsquina, h - mEsquina, tamRacimo, cfg, invertirColores = true, espejoDerecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, h - mEsquina, tamRacimo, cfg, invertirColores = false, espejoDerecha = true)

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
                x = centroX - 120f,
                y = yIcono + 40f,
                ancho = 240f,
                alto = 12f,
                texto = "EXPEDIENTE PEDAGÓGICO DE SECCIÓN • CARGA #$numeroCarga",
                tamanioPt = 7.5f,
                colorHex = cfg.colorTextoGrisHex,
                esNegrita = true,
                alineacion = TextAlign.Center,
                fuente = "Panton Black Caps"
            )
        )

        // === 1. BADGE PRINCIPAL: AÑO ACADÉMICO ===
        val wPill1 = (w * 0.72f).coerceIn(240f, 410f)
        val hPill1 = if (esHorizontal) 46f else 54f
        val font1 = if (esHorizontal) 28f else 33f
        val yPill1 = centroY - (if (esHorizontal) 56f else 66f)

        el.add(
            ElementoVisual.Rectangulo(
                x = centroX - wPill1 / 2f,
                y = yPill1,
                ancho = wPill1,
                alto = hPill1,
                colorHex = cfg.colorPrimarioHex,
                radioEsquinaPt = hPill1 / 2f,
                opacidad = 0.24f
            )
        )
        // If no image comes back (null or blank), the same text is drawn as a centred text block
        // in the same box.
        val base64Anio = generarImagenTituloEspecial(txtAnio, wPill1, hPill1, font1, "#1E293B", cfg)
        if (!base64Anio.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill1 / 2f, yPill1, wPill1, hPill1, base64Anio, rotacionDeg = 0f))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - wPill1 / 2f,
                    y = yPill1 + (hPill1 - font1) / 2f,
                    ancho = wPill1,
                    alto = font1 + 6f,
                    texto = txtAnio,
                    tamanioPt = font1,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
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
                x = centroX - wPill2 / 2f,
                y = yPill2,
                ancho = wPill2,
                alto = hPill2,
                colorHex = cfg.colorSecundarioHex,
                radioEsquinaPt = hPill2 / 2f,
                opacidad = 0.26f
            )
        )
        val base64Secc = generarImagenTituloEspecial(txtSeccion, wPill2, hPill2, font2, "#1E293B", cfg)
        if (!base64Secc.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill2 / 2f, yPill2, wPill2, hPill2, base64Secc, rotacionDeg = 0f))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - wPill2 / 2f,
                    y = yPill2 + (hPill2 - font2) / 2f,
                    ancho = wPill2,
                    alto = font2 + 6f,
                    texto = txtSeccion,
                    tamanioPt = font2,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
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
                x = centroX - wPill3 / 2f,
                y = yPill3,
                ancho = wPill3,
                alto = hPill3,
                colorHex = "#FFFFFF",
                radioEsquinaPt = hPill3 / 2f,
                colorBordeHex = cfg.colorPrimarioHex,
                grosorBordePt = 1.5f
            )
        )
        val base64Asig = generarImagenTituloEspecial(txtAsignatura, wPill3, hPill3, font3, cfg.colorPrimarioHex, cfg)
        if (!base64Asig.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill3 / 2f, yPill3, wPill3, hPill3, base64Asig, rotacionDeg = 0f))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - wPill3 / 2f,
                    y = yPill3 + (hPill3 - font3) / 2f,
                    ancho = wPill3,
                    alto = font3 + 4f,
                    texto = txtAsignatura,
                    tamanioPt = font3,
                    colorHex = cfg.colorPrimarioHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
                )
            )
        }

        // Decoración inferior premium con divisores
        val yDivisor = yPill3 + hPill3 + (if (esHorizontal) 18f else 24f)
        el.add(ElementoVisual.Rectangulo(centroX - 85f, yDivisor, 68f, 1.3f, "#1E293B", radioEsquinaPt = 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 17f, yDivisor, 68f, 1.3f, "#1E293B", radioEsquinaPt = 1f))
        // Acento central del divisor
        el.inyectarAcentoDivisor(centroX, yDivisor, 12f, cfg.colorPrimarioHex, cfg)

        // Título breve indicativo
        if (seccionInfo?.esDocenteGuia == true) {
            // This line is only added when esDocenteGuia is true; a null seccionInfo adds nothing.
            // It sits 14 pt below the divider.
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - 130f,
                    y = yDivisor + 14f,
                    ancho = 260f,
                    alto = 14f,
                    texto = "★ PROFESOR GUÍA / ORIENTADOR DE ESTA SECCIÓN ★",
                    tamanioPt = 8f,
                    colorHex = cfg.colorSecundarioHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
                )
            )
        }

        // Marca de agua corporativa en esquina
        el.add(ElementoVisual.IconoLousm(w - 18f, h - 20f, 11.5f, 14.3f, cfg.colorPrimarioHex, opacidad = 0.35f))

        // The name includes txtAnio, so two loads without a year differ only by their number.
        return PaginaAgenda("Portada Carga #$numeroCarga ($txtAnio)", el)
    }

    /**
     * Portada de un momento de bachillerato con racimos decorativos en las esquinas,
     * destello superior y tres cápsulas centradas (momento, curso y sección, asignatura).
     */
    fun construirPortadaMomentoBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        momentoNumero: Int,
        seccionInfo: AsignacionSeccionBachiller?,
        especialidadFallback: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val esHorizontal = w > h
        
        // Textos dinámicos basados en el número del momento
        val romano = when (momentoNumero) {
            1 -> "I"
            2 -> "II"
            3 -> "III"
            else -> "$momentoNumero"
        }
        // Only 1, 2 and 3 become Roman numerals; any other value, including 0 or a negative, is
        // printed as digits, so 4 gives "4 MOMENTO".
        val txtMomento = "$romano MOMENTO"
        // A null section, null field or blank field falls back to a fixed label; otherwise the
        // trimmed value is uppercased.
        val txtCurso = seccionInfo?.anioCurso?.trim()?.takeIf { it.isNotBlank() }?.uppercase() ?: "MEDIA GENERAL"
        // A given section is uppercased and quoted, so "b" becomes SECCIÓN "B".
        val txtSeccion = seccionInfo?.seccion?.trim()?.takeIf { it.isNotBlank() }?.let { "SECCIÓN \"${it.uppercase()}\"" } ?: "SECCIÓN ÚNICA"
        val cursoCompleto = "$txtCurso • $txtSeccion"
        // Fallback order is the section's subject, then especialidadFallback, then a fixed label;
        // a blank value at either step moves on to the next.
        val txtAsignatura = seccionInfo?.asignatura?.trim()?.takeIf { it.isNotBlank() }?.uppercase() ?: especialidadFallback.trim().takeIf { it.isNotBlank() }?.uppercase() ?: "ÁREA DE FORMACIÓN"
        
        // 1. Fondo con superposición translúcida sobre la página
        el.aplicarFondoTranslúcidoSeccion(lienzo, cfg, momentoNumero * 53)
        
        // 2. Racimos decorativos en los 4 vértices
        val tamRacimo = 50f 
        // The four corner clusters sit this far in from each edge; the right and bottom ones
        // mirror it with w - mEsquina and h - mEsquina.
        val mEsquina = if (esHorizontal) 48f else 55f
        el.dibujarRacimoDecorativo(mEsquina, mEsquina, tamRacimo, cfg, invertirColores = false, espejoDerecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, mEsquina, tamRacimo, cfg, invertirColores = true, espejoDerecha = true)
        el.dibujarRacimoDecorativo(mEsquina, h - mEsquina, tamRacimo, cfg, invertirColores = true, espejoDerecha = false)
        el.dibujarRacimoDecorativo(w - mEsquina, h - mEsquina, tamRacimo, cfg, invertirColores = false, espejoDerecha = true)
        
        val centroX = w / 2f
        // The capsule block is anchored at 45% of the height, slightly above the page centre.
        val centroY = h * 0.45f
        
        // 3. Destello superior sobre las cápsulas
        val yIcono = centroY - (if (esHorizontal) 105f else 125f)
        el.inyectarDestelloSuperior(centroX, yIcono, cfg)
        
        // 4. Cápsula principal: texto del momento
        val wPill1 = (w * 0.68f).coerceIn(240f, 390f)
        // wPill1 is 68% of the width clamped to 240–390: a 595-wide page gives 404.6 → 390, a
        // 300-wide page gives 204 → 240.
        val hPill1 = if (esHorizontal) 46f else 54f
        val font1 = if (esHorizontal) 28f else 32f
        val yPill1 = centroY - (if (esHorizontal) 50f else 60f)
        // A corner radius of half the height gives fully rounded pill ends.
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wPill1 / 2f,
            y = yPill1,
            ancho = wPill1,
            alto = hPill1,
            colorHex = cfg.colorPrimarioHex,
            radioEsquinaPt = hPill1 / 2f,
            opacidad = 0.25f
        ))
        val base64Mom = generarImagenTituloEspecial(txtMomento, wPill1, hPill1, font1, "#1E293B", cfg)
        // If the rendered title image is null or blank, the same text is added as a plain text
        // block at the same spot.
        if (!base64Mom.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPill1 / 2f,
                y = yPill1,
                ancho = wPill1,
                alto = hPill1,
                base64 = base64Mom,
                rotacionDeg = 0f
            ))
        } else {
            // Text is centred vertically in the pill: with hPill1 54 and font1 32 the offset is
            // (54 - 32) / 2 = 11.
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill1 / 2f,
                y = yPill1 + (hPill1 - font1) / 2f,
                ancho = wPill1,
                alto = font1 + 6f,
                texto = txtMomento,
                tamanioPt = font1,
                colorHex = "#1E293B",
                esNegrita = true,
                alineacion = androidx.compose.ui.text.style.TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }
        
        // 5. Cápsula secundaria: curso y sección
        val wPill2 = (w * 0.58f).coerceIn(200f, 340f)
        val hPill2 = if (esHorizontal) 38f else 44f
        val font2 = if (esHorizontal) 18f else 22f
        // Pegamos la caja secundaria a la primaria dejando un margen muy fino de 10pt (casi pegados)
        val yPill2 = yPill1 + hPill1 + 10f
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wPill2 / 2f,
            y = yPill2,
            ancho = wPill2,
            alto = hPill2,
            colorHex = cfg.colorSecundarioHex,
            radioEsquinaPt = hPill2 / 2f,
            opacidad = 0.25f
        ))
        // Each capsule is stacked from the previous one's y and height, so changing an earlier
        // height shifts every capsule below it.
        val base64Cur = generarImagenTituloEspecial(cursoCompleto, wPill2, hPill2, font2, "#1E293B", cfg)
        if (!base64Cur.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPill2 / 2f,
                y = yPill2,
                ancho = wPill2,
                alto = hPill2,
                base64 = base64Cur,
                rotacionDeg = 0f
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill2 / 2f,
                y = yPill2 + (hPill2 - font2) / 2f,
                ancho = wPill2,
                alto = font2 + 6f,
                texto = cursoCompleto,
                tamanioPt = font2,
                colorHex = "#1E293B",
                esNegrita = true,
                alineacion = androidx.compose.ui.text.style.TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }
        
        // 6. Asignatura como sello blanco con borde del color primario
        val wPill3 = (w * 0.5f).coerceIn(180f, 310f)
        val hPill3 = if (esHorizontal) 32f else 38f
        val font3 = if (esHorizontal) 13f else 15f
        // Pegamos al máximo la tercera etiqueta a la segunda (10pt de separación estética leve)
        val yPill3 = yPill2 + hPill2 + 10f
        // This capsule has a white fill with a coloured border, and its text uses the primary
        // colour instead of the dark text colour.
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wPill3 / 2f,
            y = yPill3,
            ancho = wPill3,
            alto = hPill3,
            colorHex = "#FFFFFF",
            radioEsquinaPt = hPill3 / 2f,
            colorBordeHex = cfg.colorPrimarioHex,
            grosorBordePt = 1.3f
        ))
        val base64Asig = generarImagenTituloEspecial(txtAsignatura, wPill3, hPill3, font3, cfg.colorPrimarioHex, cfg)
        if (!base64Asig.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPill3 / 2f,
                y = yPill3,
                ancho = wPill3,
                alto = hPill3,
                base64 = base64Asig,
                rotacionDeg = 0f
            ))
        } else {
            // This fallback box is font + 4 tall, while the other two are font + 6.
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill3 / 2f,
                y = yPill3 + (hPill3 - font3) / 2f,
                ancho = wPill3,
                alto = font3 + 4f,
                texto = txtAsignatura,
                tamanioPt = font3,
                colorHex = cfg.colorPrimarioHex,
                esNegrita = true,
                alineacion = androidx.compose.ui.text.style.TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }
        
        // 7. Marca LOUSM sutil en la esquina inferior derecha
        el.add(ElementoVisual.IconoLousm(w - 18f, h - 20f, 11.5f, 14.3f, cfg.colorPrimarioHex, 0.35f, true))
        
        // The page title repeats the moment and course labels, including their fallback values.
        return PaginaAgenda("Portada $txtMomento ($txtCurso)", el)
    }


    /**
     * Página de datos personales e institucionales con tres bloques de formulario.
     */
    fun construirDatosPersonales(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        docente: String,
        institucion: String,
        nivel: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val esHorizontal = w > h
        val m = cfg.margenHoja
        
        el.agregarMarcoYPie(lienzo, cfg, "DATOS PERSONALES E INSTITUCIONALES")
        
        // Ruta del dibujo 1, si está configurada
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        
        val centroX = w / 2f
        
        // -------------------------------------------------------------------------
        // 1. INFORMACIÓN CENTRADA (COMPACTADA)
        // -------------------------------------------------------------------------
        val yBase = if (esHorizontal) m + 6f else m + 14f
        val wInfo = if (esHorizontal) 200f else 220f
        val hInfo = if (esHorizontal) 18f else 22f
        val tamFontInfo = if (esHorizontal) 13f else 15f
        
        val base64Info = generarImagenTituloEspecial(
            texto = "INFORMACIÓN",
            anchoPt = wInfo,
            altoPt = hInfo,
            tamanioPt = tamFontInfo,
            colorHex = "#1E293B",
            cfg = cfg
        )
        if (!base64Info.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wInfo/2f, yBase, wInfo, hInfo, base64Info, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wInfo/2f, y = yBase, ancho = wInfo, alto = hInfo,
                texto = "INFORMACIÓN", tamanioPt = tamFontInfo, colorHex = "#1E293B",
                esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }
        
        // Recuadro centrado "PERSONAL" (COMPACTADO Y CENTRADO, PEGADO AL TÍTULO)
        val yPersonal = yBase + hInfo + 3f
        val wRecPersonal = if (esHorizontal) 160f else 180f
        val hRecPersonal = if (esHorizontal) 28f else 32f
        val tamFontPersonal = if (esHorizontal) 19f else 22f
        
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wRecPersonal/2f,
            y = yPersonal,
            ancho = wRecPersonal,
            alto = hRecPersonal,
            colorHex = cfg.colorPrimarioHex,
            radioEsquinaPt = hRecPersonal/2f,
            opacidad = 0.25f
        ))
        val base64Personal = generarImagenTituloEspecial(
            texto = "PERSONAL",
            anchoPt = wRecPersonal,
            altoPt = hRecPersonal,
            tamanioPt = tamFontPersonal,
            colorHex = "#1E293B",
            cfg = cfg
        )
        if (!base64Personal.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wRecPersonal/2f, yPersonal, wRecPersonal, hRecPersonal, base64Personal, 0f, true))
        } else {
            // The fallback text is shifted 4pt down and is 4pt shorter, so it stays inside the
            // pill.
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wRecPersonal/2f, y = yPersonal + 4f, ancho = wRecPersonal, alto = hRecPersonal - 4f,
                texto = "PERSONAL", tamanioPt = tamFontPersonal, colorHex = "#1E293B",
                esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }
        
        // LÍNEAS DE ACENTO
        val yDiv = yPersonal + hRecPersonal + 12f
        // The two 45pt lines span centroX-60..-15 and centroX+15..+60, which leaves a 30pt gap
        // around the centre for the 12-wide accent.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1.0f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1.0f))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)
        
        // All form blocks start 16pt below the divider line.
        val yInicioFormularios = yDiv + 16f
        
        // -------------------------------------------------------------------------
        // DATOS
        // -------------------------------------------------------------------------
        val camposPersonales = listOf(
            "Nombres y Apellidos: $docente", "Cédula de Identidad:", "Fecha de Nacimiento:",
            "Teléfono Móvil / Habitación:", "Correo Electrónico:", "Dirección de Habitación:"
        )
        
        // A blank nivel is shown as "Primaria".
        val nivelTexto = nivel.ifBlank { "Primaria" }
        val camposLaborales = listOf(
            "Nombre del Plantel: $institucion", "Código DEA / Estadístico:", "Nivel / Grado / Sección: $nivelTexto",
            "Turno:", "Cargo / Función:", "Años de Servicio:"
        )
        
        // Landscape has room for six emergency fields, while portrait lists only the first three.
        val camposEmergencia = if (esHorizontal) {
            listOf(
                "En caso de emergencia avisar a:", "Parentesco / Teléfono:", "Tipo de Sangre / Alergias:",
                "Centro de Salud Cercano:", "Condición Médica Especial:", "Observaciones Generales:"
            )
        } else {
            listOf(
                "En caso de emergencia avisar a:", "Parentesco / Teléfono:", "Tipo de Sangre / Alergias:"
            )
        }
        
        // Dibujamos los bloques en la misma página
        if (esHorizontal) {
            // Horizontal: I. arriba, II. y III. debajo en dos columnas
            val useWidth = w - (m + 14f) * 2f
            val gap = 12f
            
            val x1 = m + 14f
            val w1 = useWidth
            val h1 = dibujarBloqueFormulario(cfg, el, x1, yInicioFormularios, w1, "I. INFORMACIÓN DEL PROFESIONAL", camposPersonales, false, 18f)
            
            val y2 = yInicioFormularios + h1 + gap
            val w2 = (useWidth - gap) / 2f
            val x2 = m + 14f
            dibujarBloqueFormulario(cfg, el, x2, y2, w2, "II. DATOS INSTITUCIONALES Y LABORALES", camposLaborales, true, 18f)
            
            // Block III starts one column width plus the gap to the right of block II, on the same
            // y.
            val x3 = m + 14f + w2 + gap
            dibujarBloqueFormulario(cfg, el, x3, y2, w2, "III. CONTACTO DE EMERGENCIA Y SALUD", camposEmergencia, false, 18f)
        } else {
            // Vertical: todos en una columna
            val x = m + 14f
            val usarW = w - (m + 14f) * 2f
            // In portrait the blocks stack downward, each placed 10pt below the returned height of
            // the previous one.
            var cur = yInicioFormularios
            
            val h1 = dibujarBloqueFormulario(cfg, el, x, cur, usarW, "I. INFORMACIÓN DEL PROFESIONAL", camposPersonales, false, 21f)
            cur += h1 + 10f
            
            val h2 = dibujarBloqueFormulario(cfg, el, x, cur, usarW, "II. DATOS INSTITUCIONALES Y LABORALES", camposLaborales, true, 21f)
            cur += h2 + 10f
            
            dibujarBloqueFormulario(cfg, el, x, cur, usarW, "III. CONTACTO DE EMERGENCIA Y SALUD", camposEmergencia, false, 21f)
        }
        
        return PaginaAgenda("Datos Personales", el)
    }

    enum class TipoJornadaCalendario(val fondoHex: String, val textoHex: String) {
        CLASES(
            fondoHex = "#BBDEFB", // Azul Pastel - Clases
            textoHex = "#0D47A1"
        ),
        LIBRE(
            fondoHex = "#C8E6C9", // Verde Fin de Semana
            textoHex = "#1B5E20"
        ),
        FERIADO(
            fondoHex = "#FFCDD2", // Rojo/Rosa - Días Feriados
            textoHex = "#B71C1C"
        ),
        VACACIONES(
            fondoHex = "#E1BEE7", // Morado Pastel - Periodo Vacacional
            textoHex = "#4A148C"
        ),
        ADMINISTRATIVO(
            fondoHex = "#FFF59D", // Amarillo Pastel - Días Administrativos
            textoHex = "#E65100"
        )
    }

    /**
     * Construye la página completa del Calendario Escolar Anual,
     * soportando orientación horizontal y vertical balanceando las 12 tarjetas mensuales,
     * pintando la leyenda de colores e incluyendo la lista de feriados.
     */
    fun construirCalendarioAnual(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        anioEscolar: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto

        // 1. Marco de fondo según preferencia del usuario
        el.dibujarMarcoSegunConfig(lienzo, cfg)

        val m = cfg.margenHoja + 12f // Compensación de márgenes internos

        // 2. Años del periodo escolar (formato "2026-2027")
        val partes = anioEscolar.split("-")
        // A non-numeric or missing first year falls back to the literal default. A missing or
        // invalid second year becomes anio1 + 1, so input without a dash still gives two
        // consecutive years.
        val anio1 = partes.getOrNull(0)?.trim()?.toIntOrNull() ?: 2026
        val anio2 = partes.getOrNull(1)?.trim()?.toIntOrNull() ?: (anio1 + 1)

        // Verificar si existe un trazado manual (Segundo Diseño)
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = path1?.isNotBlank() == true

        // --- CALENDARIO ---
        val centroX = w / 2f
        val yBase = m + 1f
        val wCal = 180f
        val hCal = 18f
        val base64Cal = generarImagenTituloEspecial("CALENDARIO", wCal, hCal, 13f, "#1E293B", cfg)
        
        // When no title image comes back, a text block with the same box is used, so everything
        // below keeps the same position.
        if (!base64Cal.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wCal / 2f,
                y = yBase,
                ancho = wCal,
                alto = hCal,
                base64 = base64Cal
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wCal / 2f,
                y = yBase,
                ancho = wCal,
                alto = hCal,
                texto = "CALENDARIO",
                tamanioPt = 13f,
                colorHex = "#1E293B",
                esNegrita = true,
                alineacion = TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }

        // --- ESCOLAR (Dentro de la Pill de color primario) ---
        val yEscolar = yBase + hCal + 3f // Se baja 3 puntos para evitar superposiciones con CALENDARIO
        val wPillEscolar = 150f
        val hPillEscolar = 25f
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wPillEscolar / 2f,
            y = yEscolar,
            ancho = wPillEscolar,
            alto = hPillEscolar,
            colorHex = cfg.colorPrimarioHex,
            radioEsquinaPt = hPillEscolar / 2f
        ))
        
        val base64Escolar = generarImagenTituloEspecial("ESCOLAR", wPillEscolar, hPillEscolar, 17f, "#1E293B", cfg)
        if (!base64Escolar.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPillEscolar / 2f,
                y = yEscolar,
                ancho = wPillEscolar,
                alto = hPillEscolar,
                base64 = base64Escolar
            ))
        } else {
            // The fallback text is pushed 4pt down and shortened by 4pt, so its bottom edge still
            // lines up with the pill.
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPillEscolar / 2f,
                y = yEscolar + 4f,
                ancho = wPillEscolar,
                alto = hPillEscolar - 4f,
                texto = "ESCOLAR",
                tamanioPt = 17f,
                colorHex = "#1E293B",
                esNegrita = true,
                alineacion = TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }

        // --- LÍNEA Y ACENTO INFERIOR ---
        val yDiv = yEscolar + hPillEscolar + 11f
        // The two 50pt rules span centroX-65..-15 and +15..+65, leaving a 30pt gap centred for the
        // 12pt accent.
        el.add(ElementoVisual.Rectangulo(centroX - 65f, yDiv, 50f, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 50f, 1.2f, "#1E293B", 1f))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        // Subtítulo del año escolar debajo del acento
        val ySubAnio = yDiv + 8f
        el.add(ElementoVisual.BloqueTexto(
            x = centroX - 90f,
            y = ySubAnio,
            ancho = 180f,
            alto = 12f,
            texto = "$anio1 -$anio2",
            tamanioPt = 8.5f,
            colorHex = cfg.colorTextoOscuroHex,
            esNegrita = true,
            alineacion = TextAlign.Center
        ))

        // 3. Contenedor Dinámico del Calendario y Meses
        val tarjetaY = ySubAnio + 15f
        val tarjetaW = w - (m * 2) - 8f
        val tarjetaX = m + 4f
        
        // Dejamos espacio para la leyenda inferior
        val tarjetaH = (h * 0.61f).coerceAtMost(h - tarjetaY - 118f)

        // tarjetaH is 61% of the page height, capped so at least 118pt stay below the card for the
        // legend. Example: h = 842, tarjetaY = 100 gives min(513.6, 624) = 513.6.
        el.add(ElementoVisual.Rectangulo(
            x = tarjetaX,
            y = tarjetaY,
            ancho = tarjetaW,
            alto = tarjetaH,
            colorHex = cfg.colorFondoSuaveHex,
            radioEsquinaPt = 14f,
            colorBordeHex = cfg.colorLineaHex,
            grosorBordePt = 1f
        ))

        // Definición de los 12 meses del año escolar
        data class InfoMes(val nombre: String, val numero: Int, val anio: Int)
        val todosLosMeses = listOf(
            InfoMes("SEPTIEMBRE", 9, anio1),
            InfoMes("OCTUBRE", 10, anio1),
            InfoMes("NOVIEMBRE", 11, anio1),
            InfoMes("DICIEMBRE", 12, anio1),
            InfoMes("ENERO", 1, anio2),
            InfoMes("FEBRERO", 2, anio2),
            InfoMes("MARZO", 3, anio2),
            InfoMes("ABRIL", 4, anio2),
            InfoMes("MAYO", 5, anio2),
            InfoMes("JUNIO", 6, anio2),
            InfoMes("JULIO", 7, anio2),
            InfoMes("AGOSTO", 8, anio2)
        )

        // Dimensionar Grid dinámico de 12 meses (3x4 vertical o 4x3 horizontal)
        val esHorizontal = lienzo.ancho > lienzo.alto
        val cols = if (esHorizontal) 4 else 3
        val rows = if (esHorizontal) 3 else 4

        val colGap = 8f
        val rowGap = 8f
        
        // The 20pt is the 10pt inner padding on each side, matching the +10f in mesX and mesY.
        // Example: tarjetaW = 500 with 3 columns gives (500 - 20 - 16) / 3 ≈ 154.7 per month and
        // cellW ≈ 22.1.
        val mesW = (tarjetaW - 20f - (colGap * (cols - 1))) / cols
        val mesH = (tarjetaH - 20f - (rowGap * (rows - 1))) / rows

        val cellW = mesW / 7f
        // Six week rows cover the worst case: a 31-day month starting in slot 6 ends in slot 36,
        // and 36 / 7 = 5 is the sixth row. The 28pt header covers the pill (mesY+2..+16) and the
        // day-name row at mesY+18, and the grid starts at mesY+27.
        val cellH = (mesH - 28f) / 6f // El encabezado ocupa 28pt (nombre del mes y días)

        // Cabecera de días formateada en una sola línea destacada
        val cabecerasDias = listOf("LUN", "MAR", "MIE", "JUE", "VIE", "SAB", "DOM")

        // Renderizar cada recuadro mensual
        todosLosMeses.forEachIndexed { idx, mesInfo ->
            val c = idx % cols
            // Row-major fill puts SEPTIEMBRE at the top left and AGOSTO at the bottom right.
            val r = idx / cols

            val mesX = tarjetaX + 10f + c * (mesW + colGap)
            val mesY = tarjetaY + 10f + r * (mesH + rowGap)

            // a) Caja o Borde del Mes (interior blanco, borde fino)
            el.add(ElementoVisual.Rectangulo(
                x = mesX,
                y = mesY,
                ancho = mesW,
                alto = mesH,
                colorHex = "#FFFFFF",
                radioEsquinaPt = 8f,
                colorBordeHex = cfg.colorLineaHex,
                grosorBordePt = 0.6f
            ))

            // b) Pildora del nombre del mes: alterna color primario y secundario en patrón de tablero (columna + fila)
            val esPrimario = (c + r) % 2 == 0
            
            // (c + r) % 2 gives a checkerboard, so neighbours in both rows and columns alternate
            // colors in either grid orientation.
            val colorPildora = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorTextoPildora = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex
            
            el.add(ElementoVisual.Rectangulo(
                x = mesX + 2f,
                y = mesY + 2f,
                ancho = mesW - 4f,
                alto = 14f,
                colorHex = colorPildora,
                radioEsquinaPt = 6f
            ))
            el.add(ElementoVisual.BloqueTexto(
                x = mesX,
                y = mesY + 3.5f,
                ancho = mesW,
                alto = 12f,
                texto = "${mesInfo.nombre}${mesInfo.anio}",
                tamanioPt = 6.8f,
                colorHex = colorTextoPildora,
                esNegrita = true,
                alineacion = TextAlign.Center
            ))

            // c) Fila de cabeceras de los días (Ajustado para no topar el borde)
            val headerY = mesY + 18f
            cabecerasDias.forEachIndexed { dIdx, dNombre ->
                el.add(ElementoVisual.BloqueTexto(
                    x = mesX + dIdx * cellW,
                    y = headerY,
                    ancho = cellW,
                    alto = 8.5f,
                    texto = dNombre,
                    tamanioPt = 4.8f,
                    colorHex = cfg.colorTextoOscuroHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center
                ))
            }

            // d) Matriz de números y celdas coloreadas
            val gridY = headerY + 9f
            // The offset is used as a Monday-first slot for day 1 and must stay in 0..6. Otherwise
            // the grid needs a seventh row and spills past the bottom of the month box.
            val offsetInicio = obtenerPrimerDiaSemanaLunes(mesInfo.numero, mesInfo.anio)
            val totalDias = obtenerDiasDelMes(mesInfo.numero, mesInfo.anio)

            var slot = offsetInicio
            for (diaNum in 1..totalDias) {
                // The column index matches the order of cabecerasDias (LUN..DOM), so diaSemana >=
                // 5 is SAB or DOM. Those, and FERIADO days, get bold numbers below.
                val diaSemana = slot % 7
                val filaSemana = slot / 7
                
                val cx = mesX + diaSemana * cellW
                val cy = gridY + filaSemana * cellH
                
                val jornada = clasificarDiaCalendario(diaNum, mesInfo.numero, mesInfo.anio, diaSemana)
                
                // Dibujar celda de color (rectángulo pequeño y limpio)
                el.add(ElementoVisual.Rectangulo(
                    x = cx + 0.5f,
                    y = cy + 0.5f,
                    ancho = cellW - 1f,
                    alto = cellH - 1f,
                    colorHex = jornada.fondoHex,
                    radioEsquinaPt = 2.5f
                ))
                
                // Número del día (centrado en la celda)
                val textH = 8f
                // This centres the 8pt text box in the cell. The extra 0.5 matches the 0.5 inset
                // of the colored cell above.
                val offsetY = cy + (cellH - textH) / 2f + 0.5f
                
                el.add(ElementoVisual.BloqueTexto(
                    x = cx,
                    y = offsetY,
                    ancho = cellW,
                    alto = textH,
                    texto = diaNum.toString().padStart(2, '0'),
                    tamanioPt = 5.5f,
                    colorHex = jornada.textoHex,
                    esNegrita = jornada == TipoJornadaCalendario.FERIADO || diaSemana >= 5,
                    alineacion = TextAlign.Center
                ))
                slot++
            }
        }


        // 4. Bloque Inferior: Leyenda Gráfica de Colores y Lista Detallada de Feriados
        val pieY = tarjetaY + tarjetaH + 6f
        // The footer takes whatever height is left down to the bottom margin. Its content reaches
        // pieY + 86.5 (last holiday row at +74.5, 12pt tall), so a shorter pieH lets text run past
        // the box.
        val pieH = h - pieY - m - 2f

        el.add(ElementoVisual.Rectangulo(
            x = tarjetaX,
            y = pieY,
            ancho = tarjetaW,
            alto = pieH,
            colorHex = cfg.colorFondoSuaveHex,
            radioEsquinaPt = 12f,
            colorBordeHex = cfg.colorSecundarioHex,
            grosorBordePt = 1f
        ))

        el.add(ElementoVisual.BloqueTexto(
            x = tarjetaX,
            y = pieY + 4f,
            ancho = tarjetaW,
            alto = 14f,
            texto = "LEYENDA DE COLORES Y DÍAS FERIADOS",
            tamanioPt = 9.5f,
            colorHex = cfg.colorPrimarioHex,
            esNegrita = true,
            alineacion = TextAlign.Center,
            fuente = "Panton Black Caps"
        ))

        // Fila de etiquetas claves
        val itemsLeyenda = listOf(
            TipoJornadaCalendario.CLASES to "CLASES",
            TipoJornadaCalendario.LIBRE to "FIN DE SEMANA",
            TipoJornadaCalendario.FERIADO to "FERIADOS",
            TipoJornadaCalendario.ADMINISTRATIVO to "ADMINISTRATIVO",
            TipoJornadaCalendario.VACACIONES to "VACACIONES"
        )
        // Five equal slots across the card minus 10pt padding per side. Example: tarjetaW = 500
        // gives 96pt each.
        val legItemW = (tarjetaW - 20f) / itemsLeyenda.size
        
        var startLegX = tarjetaX + 10f
        // The widths are hand-tuned guesses per label. VACACIONES has no case and uses 60. A new
        // or renamed label needs its own entry here to stay centered.
        itemsLeyenda.forEach { (tipo, label) ->
            // Ancho aproximado del texto para centrar cada bloque dentro de su espacio
            val anchoTextoAprox = when(label) {
                "FIN DE SEMANA" -> 70f
                "ADMINISTRATIVO" -> 74f
                "FERIADOS" -> 48f
                "CLASES" -> 40f
                else -> 60f
            }
            // The 14pt is the 9pt swatch plus spacing, since the label starts 13pt after the
            // swatch.
            val totalBloqueW = 14f + anchoTextoAprox
            // The clamp keeps a block wider than its slot starting at the slot's left edge instead
            // of shifting back into the previous item. Example: legItemW = 96 and ADMINISTRATIVO
            // (14 + 74 = 88) gives a 4pt inset.
            val xBloqueInicio = startLegX + ((legItemW - totalBloqueW) / 2f).coerceAtLeast(0f)
            
            // Muestrario cuadrado de color con un ajuste minúsculo de bajada (y + 20f) 
            el.add(ElementoVisual.Rectangulo(
                x = xBloqueInicio,
                y = pieY + 20f,
                ancho = 9f,
                alto = 9f,
                colorHex = tipo.fondoHex,
                radioEsquinaPt = 2.5f
            ))
            
            el.add(ElementoVisual.BloqueTexto(
                x = xBloqueInicio + 13f,
                y = pieY + 18.5f,
                ancho = anchoTextoAprox + 6f, // Damos margen de seguridad al contenedor para que no corte la línea
                alto = 12f,
                texto = label,
                tamanioPt = 7.2f,
                colorHex = cfg.colorTextoOscuroHex,
                esNegrita = true,
                alineacion = TextAlign.Left
            ))
            
            startLegX += legItemW
        }

        // Línea separadora limpia dentro del pie de página de la leyenda
        el.add(ElementoVisual.Rectangulo(
            x = tarjetaX + 16f,
            y = pieY + 32f,
            ancho = tarjetaW - 32f,
            alto = 0.6f,
            colorHex = cfg.colorLineaHex
        ))

        // Distribución detallada de los días feriados venezolanos del calendario escolar
        val feriadosCol1 = listOf(
            "1 ENERO - AÑO NUEVO",
            "3/4 MARZO - CARNAVAL",
            "17/18 ABRIL - SEMANA SANTA",
            "19 ABRIL - INDEPENDENCIA"
        )
        val feriadosCol2 = listOf(
            "1 MAYO - DÍA DEL TRABAJO",
            "24 JUNIO - BATALLA CARABOBO",
            "5 JULIO - INDEPENDENCIA",
            "24 JULIO - S. BOLÍVAR"
        )
        val feriadosCol3 = listOf(
            "12 OCTUBRE - RESISTENCIA INDÍGENA",
            "24 DICIEMBRE - NOCHEBUENA",
            "25 DICIEMBRE - NAVIDAD",
            "31 DICIEMBRE - FIN DE AÑO"
        )

        // Distribución proporcional de las 3 columnas de días feriados
        val colGapFeriados = 8f
        val paddingLateralFeriados = 14f
        // Three equal columns inside 14pt side padding and two 8pt gaps. Example: tarjetaW = 500
        // gives (500 - 28 - 16) / 3 = 152, so each column starts 160pt after the previous one.
        val colWFeriados = (tarjetaW - (paddingLateralFeriados * 2) - (colGapFeriados * 2)) / 3f
        
        val col1X = tarjetaX + paddingLateralFeriados
        val col2X = col1X + colWFeriados + colGapFeriados
        val col3X = col2X + colWFeriados + colGapFeriados
        
        var fY = pieY + 37f // Más abajo de la línea
        // Each holiday list is read at indices 0..3, so every list needs at least four entries or
        // this throws IndexOutOfBoundsException; any entry past the fourth is never drawn.
        for (i in 0 until 4) {
            // Columna 1
            el.add(ElementoVisual.BloqueTexto(
                x = col1X,
                y = fY,
                ancho = colWFeriados,
                alto = 12f,
                texto = "• ${feriadosCol1[i]}",
                tamanioPt = 7.8f,
                colorHex = cfg.colorTextoOscuroHex,
                esNegrita = true
            ))
            
            // Columna 2
            el.add(ElementoVisual.BloqueTexto(
                x = col2X,
                y = fY,
                ancho = colWFeriados,
                alto = 12f,
                texto = "• ${feriadosCol2[i]}",
                tamanioPt = 7.8f,
                colorHex = cfg.colorTextoOscuroHex,
                esNegrita = true
            ))

            // Columna 3
            el.add(ElementoVisual.BloqueTexto(
                x = col3X,
                y = fY,
                ancho = colWFeriados,
                alto = 12f,
                texto = "• ${feriadosCol3[i]}",
                tamanioPt = 7.8f,
                colorHex = cfg.colorTextoOscuroHex,
                esNegrita = true
            ))

            fY += 12.5f
        }

        // 5. Pequeño logo distintivo o símbolo inferior derecho
        val anchoLogo = 11.5f
        val altoLogo = 14.3f
        // The logo is placed 6pt from the canvas corner, measured from the page edge and not from
        // the sheet margin m.
        el.add(ElementoVisual.IconoLousm(
            x = w - anchoLogo - 6f,
            y = h - altoLogo - 6f,
            ancho = anchoLogo,
            alto = altoLogo,
            colorHex = cfg.colorPrimarioHex,
            opacidad = 0.35f
        ))

        return PaginaAgenda(
            tituloPagina = "Calendario Escolar",
            elementos = el
        )
    }

    fun construirEfemerides(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        anioEscolar: String
    ): List<PaginaAgenda> {
        val paginas = mutableListOf<PaginaAgenda>()
        val w = lienzo.ancho
        val h = lienzo.alto
        // Columns sit 10pt inside the sheet margin. Example: w 600, margin 20 gives m 30, wUtil
        // 540 and colW 265, and the second column starts at 305.
        val m = cfg.margenHoja + 10f
        val wUtil = w - (m * 2f)
        val draw1Path = cfg.draw1Path
        // The literal text "null" counts as no path, the same as null or blank.
        val path1 = if (!draw1Path.isNullOrBlank() && draw1Path != "null") draw1Path else null
        val tieneDoodles = path1 != null && path1.isNotBlank()

        val colGap = 10f
        // Two columns plus one gap fill wUtil exactly.
        val colW = (wUtil - colGap) / 2f

        // Entries are taken in map iteration order, six per page.
        val bloquesPaginas = efemeridesEscolares.entries.toList().chunked(6)

        bloquesPaginas.forEachIndexed { paginaIdx, seisMeses ->
            val el = mutableListOf<ElementoVisual>()
            el.agregarMarcoYPie(lienzo, cfg, "EFEMÉRIDES ESCOLARES • PÁG. ${paginaIdx + 1} DE 2")

            val centroX = w / 2f
            val yBase = cfg.margenHoja + 12f

            // Título principal dinámico y centrado equilibrado en proporción
            val wTop = 200f
            val hTop = 18f
            // A null or blank image falls back to a text block in the same box, font and color.
            val base64Top = generarImagenTituloEspecial("EFEMÉRIDES", wTop, hTop, 13f, "#1E293B", cfg)

            if (!base64Top.isNullOrBlank()) {
                el.add(
                    ElementoVisual.Imagen(
                        x = centroX - (wTop / 2f),
                        y = yBase,
                        ancho = wTop,
                        alto = hTop,
                        base64 = base64Top,
                        0f
                    )
                )
            } else {
                el.add(
                    ElementoVisual.BloqueTexto(
                        x = centroX - (wTop / 2f),
                        y = yBase,
                        ancho = wTop,
                        alto = hTop,
                        texto = "EFEMÉRIDES",
                        tamanioPt = 13f,
                        colorHex = "#1E293B",
                        esNegrita = true,
                        alineacion = TextAlign.Center,
                        fuente = "Panton Black Caps"
                    )
                )
            }

            // Each block is stacked from the previous one's bottom, so changing a height shifts
            // everything below it.
            val yPill = yBase + hTop + 3f

            // Píldora centrada
            val wPill = 200f
            val hPill = 26f
            el.add(
                ElementoVisual.Rectangulo(
                    x = centroX - (wPill / 2f),
                    y = yPill,
                    ancho = wPill,
                    alto = hPill,
                    colorHex = cfg.colorPrimarioHex,
                    radioEsquinaPt = hPill / 2f,
                    opacidad = 0.25f
                )
            )

            // Bytes de la fuente de título (Panton Black Caps) para la píldora
            val bytesTitulo = obtenerBytesFuenteTitulo(cfg)
            // The pill text is rendered as an image only when title font bytes are available.
            // Otherwise it falls back to plain text.
            val base64Pill = bytesTitulo?.let {
                renderizarTextoPantonPng("FECHAS PATRIAS", wPill, hPill, 16f, "#1E293B", it)
            }
            if (!base64Pill.isNullOrBlank()) {
                el.add(
                    ElementoVisual.Imagen(
                        x = centroX - (wPill / 2f),
                        y = yPill,
                        ancho = wPill,
                        alto = hPill,
                        base64 = base64Pill,
                        0f
                    )
                )
            } else {
                el.add(
                    ElementoVisual.BloqueTexto(
                        x = centroX - (wPill / 2f),
                        y = yPill + 4f,
                        ancho = wPill,
                        alto = hPill - 4f,
                        texto = "FECHAS PATRIAS",
                        tamanioPt = 16f,
                        colorHex = "#1E293B",
                        esNegrita = true,
                        alineacion = TextAlign.Center,
                        fuente = "Panton Black Caps"
                    )
                )
            }

            // Divisor con acento central
            val yDiv = yPill + hPill + 12f
            // The bars run from centroX-60 to -15 and from +15 to +60. That leaves a 30pt gap
            // centred on centroX for the 12pt accent.
            el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f))
            el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f))
            el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

            // Subtítulo con el año escolar
            val ySub = yDiv + 6f
            el.add(
                ElementoVisual.BloqueTexto(
                    x = centroX - 90f,
                    y = ySub,
                    ancho = 180f,
                    alto = 11f,
                    texto = anioEscolar,
                    tamanioPt = 7.5f,
                    colorHex = cfg.colorTextoOscuroHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center
                )
            )

            val startY = ySub + 14f

            // Definir estructura proporcional de meses para columnas
            val mesesCol1 = listOf(seisMeses[0], seisMeses[2], seisMeses[4])
            val mesesCol2 = listOf(seisMeses[1], seisMeses[3], seisMeses[5])

            // Alto disponible para los ítems, descontando el espacio reservado a las cabeceras
            val hDisponible = h - startY - cfg.margenHoja - 10f

            val totalItemsCol1 = mesesCol1.sumOf { it.value.size }
            val totalItemsCol2 = mesesCol2.sumOf { it.value.size }

            // Derivar paso entre de las filas según el máximo de elementos calculables
            val totalItemsMax = maxOf(totalItemsCol1, totalItemsCol2)

            // This fixed 66pt reservation does not depend on how many months or items there are.
            val espacioCabeceras = 66f
            val altoLibreItems = hDisponible - espacioCabeceras

            // Limitar el paso de línea y el tamaño de fuente a rangos legibles
            val pasoLinea = (altoLibreItems / totalItemsMax.toFloat()).coerceIn(7.8f, 10.2f)
            // Since the step is clamped to 7.8..10.2, this product falls in 5.46..7.14. The lower
            // bound 6 applies to steps under about 8.57, and the upper bound 8 is never reached.
            val tamFuenteItem = (pasoLinea * 0.7f).coerceIn(6f, 8f)

            // Dibujar ambas columnas
            compilarColumna(cfg, el, m, startY, colW, mesesCol1, 0, pasoLinea, tamFuenteItem)
            compilarColumna(cfg, el, m + colW + colGap, startY, colW, mesesCol2, 1, pasoLinea, tamFuenteItem)

            paginas.add(PaginaAgenda("Efemérides (Pág. ${paginaIdx + 1})", el))
        }
        return paginas
    }

    // ──────────────────────────────────────────────────────────────────────
    // HORARIO DE CLASES
    // ──────────────────────────────────────────────────────────────────────

    fun construirHorario(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        // Orientation only changes the top offset here. The table always keeps 10 rows.
        val esHorizontal = w > h

        el.agregarMarcoYPie(lienzo, cfg, "HORARIO DE CLASES Y ACTIVIDADES")

        val draw1Path = cfg.draw1Path
        val path1 = if (!draw1Path.isNullOrBlank() && draw1Path != "null") draw1Path else null
        val tieneDoodles = path1 != null && path1.isNotBlank()

        val centroX = w / 2f
        val yBase = if (esHorizontal) m + 8f else m + 12f

        // Título principal HORARIO
        val wTop = 180f
        val hTop = 18f
        val base64Top = generarImagenTituloEspecial("HORARIO", wTop, hTop, 13f, "#1E293B", cfg)
        if (!base64Top.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wTop / 2f, y = yBase, ancho = wTop, alto = hTop,
                base64 = base64Top, 0f
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wTop / 2f, y = yBase, ancho = wTop, alto = hTop,
                texto = "HORARIO", tamanioPt = 13f, colorHex = "#1E293B", esNegrita = true,
                alineacion = TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }

        val yPill = yBase + hTop + 3f

        // Píldora "DE CLASES"
        val wPill = 180f
        val hPill = 26f
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wPill / 2f, y = yPill, ancho = wPill, alto = hPill,
            colorHex = cfg.colorPrimarioHex, radioEsquinaPt = hPill / 2f, opacidad = 0.25f
        ))
        val base64Pill = generarImagenTituloEspecial("DE CLASES", wPill, hPill, 17f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPill / 2f, y = yPill, ancho = wPill, alto = hPill,
                base64 = base64Pill, 0f
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill / 2f, y = yPill + 4f, ancho = wPill, alto = hPill - 4f,
                texto = "DE CLASES", tamanioPt = 17f, colorHex = "#1E293B", esNegrita = true,
                alineacion = TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }

        // Divisor
        val yDiv = yPill + hPill + 12f
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        val ySub = yDiv + 6f
        el.add(ElementoVisual.BloqueTexto(
            x = centroX - 100f, y = ySub, ancho = 200f, alto = 11f,
            texto = "PLANIFICACIÓN SEMANAL DE ACTIVIDADES", tamanioPt = 7.5f,
            colorHex = cfg.colorTextoOscuroHex, esNegrita = true, alineacion = TextAlign.Center
        ))

        // ── Tabla ─────────────────────────────────────────────────────────
        val tableStartY = ySub + 14f
        val mTabla = m + 10f
        val wTabla = w - 2 * mTabla
        val hDisp = h - tableStartY - m - 10f

        val filas = 10
        val altoCab = 22f
        // Example: portrait, h 842, m 20. tableStartY comes out at 111 and hDisp at 701, so each
        // row is (701 - 22) / 10 = 67.9pt.
        val altoFila = (hDisp - altoCab) / filas

        // The fractions sum to 1.0 (0.16 + 5 * 0.168).
        val pairs = listOf(
            Pair("HORA", 0.16F),
            Pair("LUNES", 0.168F),
            Pair("MARTES", 0.168F),
            Pair("MIÉRCOLES", 0.168F),
            Pair("JUEVES", 0.168F),
            Pair("VIERNES", 0.168F)
        )

        el.dibujarTabla(mTabla, tableStartY, wTabla, altoCab, altoFila, filas, pairs, cfg)

        return PaginaAgenda("Horario", el)
    }

    // ──────────────────────────────────────────────────────────────────────
    // CALENDARIO DE CUMPLEAÑOS (12 meses en grilla 4×3 o 3×4 según orientación)
    // ──────────────────────────────────────────────────────────────────────

    fun construirCumpleanos(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val esHorizontal = w > h
        val m = cfg.margenHoja

        el.agregarMarcoYPie(lienzo, cfg, "CALENDARIO DE CUMPLEAÑOS")

        val draw1Path = cfg.draw1Path
        val path1 = if (!draw1Path.isNullOrBlank() && draw1Path != "null") draw1Path else null
        val draw2Path = cfg.draw2Path
        // path2 falls back to path1, so it is null only when path1 is.
        val path2 = if (!draw2Path.isNullOrBlank() && draw2Path != "null") draw2Path else path1
        val tieneDoodles = path1 != null && path1.isNotBlank()

        val centroX = w / 2f
        val yBase = if (esHorizontal) m + 8f else m + 12f

        // Título "CUMPLEAÑOS"
        val wPill = if (esHorizontal) 190f else 220f
        val hPill = if (esHorizontal) 26f else 30f
        val tamPill = if (esHorizontal) 17f else 19f

        el.add(ElementoVisual.Rectangulo(
            x = centroX - wPill / 2f, y = yBase, ancho = wPill, alto = hPill,
            colorHex = cfg.colorPrimarioHex, radioEsquinaPt = hPill / 2f, opacidad = 0.25f
        ))
        val base64Cumple = generarImagenTituloEspecial("CUMPLEAÑOS", wPill, hPill, tamPill, "#1E293B", cfg)
        if (!base64Cumple.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPill / 2f, y = yBase, ancho = wPill, alto = hPill,
                base64 = base64Cumple, 0f
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill / 2f, y = yBase + 4f, ancho = wPill, alto = hPill - 4f,
                texto = "CUMPLEAÑOS", tamanioPt = tamPill, colorHex = "#1E293B", esNegrita = true,
                alineacion = TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }

        // Divisor
        val yDiv = yBase + hPill + 8f
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        // ── Grilla de recuadros de meses ─────────────────────────────────
        val mesesNombres = listOf(
            "ENERO", "FEBRERO", "MARZO", "ABRIL",
            "MAYO", "JUNIO", "JULIO", "AGOSTO",
            "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"
        )

        val yInicioGrid = yDiv + 10f
        val xInicioGrid = m + 8f
        val wUtil = w - 2 * xInicioGrid
        val hDisponible = h - yInicioGrid - m - 8f
        // Both layouts give 12 cells, one per month, so idx / cols always stays below rows.
        val cols = if (esHorizontal) 4 else 3
        val rows = if (esHorizontal) 3 else 4
        val gapX = 8f
        val gapY = 8f

        // Example: landscape, w 842, margin 20 gives xInicioGrid 28 and wUtil 786. cardW is then
        // (786 - 3*8) / 4 = 190.5.
        val cardW = (wUtil - gapX * (cols - 1)) / cols
        val cardH = (hDisponible - gapY * (rows - 1)) / rows
        val pautaLinea = 14f

        mesesNombres.forEachIndexed { idx, mesNombre ->
            val c = idx % cols
            val r = idx / cols
            val cardX = xInicioGrid + c * (cardW + gapX)
            val cardY = yInicioGrid + r * (cardH + gapY)

            // Header colors alternate in a checkerboard, so neighbours never share a color.
            val esPar = (c + r) % 2 == 0
            val colHeader = if (esPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex

            // Marco de la tarjeta con redondeado fijo para las tarjetas mensuales
            el.add(ElementoVisual.Rectangulo(
                x = cardX, y = cardY, ancho = cardW, alto = cardH,
                colorHex = "#FFFFFF", radioEsquinaPt = 8f, colorBordeHex = cfg.colorLineaHex,
                grosorBordePt = 0.8f
            ))

            // Franja de encabezado de mes
            val hHeaderMes = 16f
            // The strip is inset 3pt inside the card and uses a smaller radius than the card's
            // 8pt.
            el.add(ElementoVisual.Rectangulo(
                x = cardX + 3f, y = cardY + 3f, ancho = cardW - 6f, alto = hHeaderMes,
                colorHex = colHeader, radioEsquinaPt = 6f
            ))

            // Texto del nombre del mes
            el.add(ElementoVisual.BloqueTexto(
                x = cardX + 4f, y = cardY + 4.5f, ancho = cardW - 8f, alto = 12f,
                texto = mesNombre, tamanioPt = 7f, colorHex = "#FFFFFF",
                esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"
            ))

            // Doodle adicional decorativo translúcido en algunas celdas
            if (tieneDoodles && idx % 2 == 0) {
                // Only even indexes reach here. Multiples of four use path1, while 2, 6 and 10 use
                // path2. tieneDoodles ensures path1 is non-null, so the assertion holds.
                val pDoodle = if (idx % 4 == 0) path1!! else (path2 ?: path1!!)
                el.add(ElementoVisual.DoodleVector(
                    x = cardX + cardW - 17f, y = cardY + cardH - 17f,
                    ancho = 13f, alto = 13f,
                    pathData = pDoodle, viewW = 1000, viewH = 1000,
                    colorHex = cfg.colorDraw2Hex, opacidad = 0.20f, rotacionDeg = 15f
                ))
            }

            // Líneas de pauta con un pequeño cajón a la izquierda
            var yLinea = cardY + hHeaderMes + 6f + pautaLinea
            while (yLinea <= cardY + cardH - 4f) {
                // The small box spans the 7pt just above each line and ends on it.
                el.add(ElementoVisual.Rectangulo(
                    x = cardX + 6f, y = yLinea - 7f, ancho = 12f, alto = 7f,
                    colorHex = colHeader, radioEsquinaPt = 2f, opacidad = 0.18f
                ))
                // The line starts at 22pt, after the 6pt inset, the 12pt box and a 4pt gap. Its
                // width leaves a 6pt right inset.
                el.add(ElementoVisual.Rectangulo(
                    x = cardX + 22f, y = yLinea, ancho = cardW - 28f, alto = 0.5f,
                    colorHex = cfg.colorLineaHex
                ))
                yLinea += pautaLinea
            }
        }

        return PaginaAgenda("Cumpleaños", el)
    }

    // ==========================================
    // 1. HOJA DE NOTAS
    // ==========================================
    fun construirHojaNotas(
        lienzo: DimensionLienzo, 
        cfg: ConfigDisenoAgenda, 
        numeroPagina: Int,
        subtituloSeccion: String = ""
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val m = cfg.margenHoja

        val textoPie = if (subtituloSeccion.isNotBlank()) {
            "APUNTES Y NOTAS • $subtituloSeccion"
        } else {
            "APUNTES Y NOTAS"
        }
        el.agregarMarcoYPie(lienzo, cfg, textoPie) 
        // Without a subtitle, the right header shows a blank date field.
        val tituloDere = if (subtituloSeccion.isNotBlank()) subtituloSeccion else "FECHA: ____/____/____"
        val grosorOficio = 14f
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "NOTAS Y OBSERVACIONES", tituloDere)
        
        val mOficio = m + grosorOficio
        val anchoOficio = lienzo.ancho - (mOficio * 2)
        // The box fills the page down to the bottom margin, keeping 18f clear above it.
        val hCaja = lienzo.alto - startY - m - 18f

        // Formato Redondeado Estético
        el.add(ElementoVisual.Rectangulo(mOficio, startY, anchoOficio, hCaja, "#FFFFFF", 12f, cfg.colorSecundarioHex, 1.0f))

        // Ruled lines start 22f below the box top, repeat every 20f, and stop 12f above its
        // bottom, so none touch the rounded border.
        val maxY = startY + hCaja - 12f
        var curY = startY + 22f
        while (curY < maxY) {
            el.add(ElementoVisual.Rectangulo(mOficio + 12f, curY, anchoOficio - 24f, 0.7f, cfg.colorLineaHex, 0f))
            curY += 20f
        }
        // The page name prefers the section subtitle, so pages with a subtitle are named by it
        // rather than by numeroPagina.
        val nombrePag = if (subtituloSeccion.isNotBlank()) "Notas ($subtituloSeccion)" else "Notas ($numeroPagina)"
        return PaginaAgenda(nombrePag, el)
    }

    // ==========================================
    // 2. REUNIONES
    // ==========================================
    fun construirReuniones(
        lienzo: DimensionLienzo, 
        cfg: ConfigDisenoAgenda, 
        numeroPagina: Int
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val m = cfg.margenHoja
        val grosorOficio = 14f
        val mOficio = m + grosorOficio

        el.agregarMarcoYPie(lienzo, cfg, "ACTAS DE REUNIONES")
        var curY = el.agregarCabeceraModulo(lienzo, cfg, "REGISTRO DE REUNIONES Y ACUERDOS", "")
        
        val anchoOficio = lienzo.ancho - (mOficio * 2)
        el.add(ElementoVisual.Rectangulo(mOficio, curY, anchoOficio, 46f, "#FFFFFF", 10f, cfg.colorSecundarioHex, 1.2f))
        el.add(ElementoVisual.BloqueTexto(mOficio + 10f, curY + 7f, anchoOficio - 20f, 14f, "FECHA: ____/____/______    HORA: ________    LUGAR: ___________________________", 8f, cfg.colorTextoOscuroHex, esNegrita = true))
        el.add(ElementoVisual.BloqueTexto(mOficio + 10f, curY + 26f, anchoOficio - 20f, 14f, "MOTIVO / ASUNTO: ______________________________________________________________", 8f, cfg.colorTextoOscuroHex, esNegrita = true))
        // Skips the 46f metadata box plus an 8f gap.
        curY += 46f + 8f

        val altoAcuerdos = 165f
        val mOficioAcuerdo = mOficio + 10f
        el.add(ElementoVisual.BloqueTexto(mOficioAcuerdo, curY + 3f, anchoOficio - 20f, 13f, "PUNTOS TRATADOS Y ACUERDOS:", 8f, cfg.colorTextoPrincipalHex, esNegrita = true))
        el.add(ElementoVisual.Rectangulo(mOficio, curY, anchoOficio, 18f, cfg.colorPrimarioHex, 10f))
        el.add(ElementoVisual.BloqueTexto(mOficio + 10f, curY + 3f, anchoOficio - 20f, 13f, "PUNTOS TRATADOS Y ACUERDOS:", 8f, "#FFFFFF", esNegrita = true))
        var lineY = curY + 34f
        repeat(7) {
            el.add(ElementoVisual.Rectangulo(mOficioAcuerdo, lineY, anchoOficio - 20f, 0.7f, cfg.colorLineaHex, 0f))
            lineY += 18f
        }
        // The cursor advances by the fixed 165f block, not by the lines drawn. Seven lines from
        // curY + 34 at 18f steps end at curY + 142, inside that block.
        curY += altoAcuerdos + 10f

        val hRestante = lienzo.alto - curY - m - 18f
        // One row per 16f left after a 20f header, truncated, and never fewer than 4 rows even
        // when hRestante is smaller. Example: hRestante 200 gives (200 - 20) / 16 = 11.25, so 11
        // rows.
        val filasAsistentes = ((hRestante - 20f) / 16f).toInt().coerceAtLeast(4)
        val tArr = ArrayList<String>()
        // List is built only for its side effect: it fills tArr with the row numbers "1" to
        // filasAsistentes, one label per table row.
        List((filasAsistentes)) { tArr.add("${it + 1}") }
        // Column weights add up to 1.0, so the four columns fill anchoOficio exactly.
        val headers = listOf("N°" to 0.08f, "NOMBRE Y APELLIDO DEL ASISTENTE" to 0.44f, "CÉDULA / CARGO" to 0.24f, "FIRMA" to 0.24f)
        
        el.dibujarTabla(
            x = mOficio, y = curY, anchoTotal = anchoOficio, 
            altoFilaCabecera = 20f, altoFilaDatos = 16f, numFilasDatos = filasAsistentes, 
            columnas = headers, cfg = cfg, textosPrimeraColumna = tArr
        )

        return PaginaAgenda("Reuniones ($numeroPagina)", el)
    }

    // ==========================================
    // 3. PLANIFICACIÓN DIARIA (RESPONSIVO)
    // ==========================================
    fun construirPlanificacionDiaria(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
         val el = mutableListOf<ElementoVisual>()
         val w = lienzo.ancho
         val h = lienzo.alto
         // Only width strictly greater than height counts as landscape, so a square canvas uses
         // the vertical layout.
         val esHorizontal = w > h
         val m = cfg.margenHoja
         val colorOscuro = "#1E293B"
         
         el.agregarMarcoYPie(lienzo, cfg, "PLANIFICACIÓN DIARIA")

         // Ruta de doodles configurada (se ignora si está vacía o es "null")
         val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
         val tieneDoodles = !path1.isNullOrBlank()

         // ==========================================
         // 🌟 1. PLANIFICACIÓN / DIARIA (BLOQUE CENTRAL COMPACTO)
         // ==========================================
         val centroX = w / 2f
         val yBase = if (esHorizontal) m + 4f else m + 10f

         // 🌟 PLANIFICACIÓN
         val wPlan = 210f
         val hPlan = if (esHorizontal) 18f else 22f // 🌟 Altura menor en horizontal
         val tamPlan = if (esHorizontal) 13f else 15f // 🌟 Fuente reducida acorde a la altura
         
         val base64Plan = generarImagenTituloEspecial("PLANIFICACIÓN", wPlan, hPlan, tamPlan, colorOscuro, cfg)
         // If the title image can't be generated (null or blank), the same text is drawn as a
         // plain text block in the same area.
         if (!base64Plan.isNullOrBlank()) {
             el.add(ElementoVisual.Imagen(centroX - (wPlan / 2f), yBase, wPlan, hPlan, base64Plan, 0f, true))
         } else {
             el.add(ElementoVisual.BloqueTexto(centroX - (wPlan / 2f), yBase, wPlan, hPlan, "PLANIFICACIÓN", tamPlan, colorOscuro, esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
         }

         // 🌟 DIARIA
         val yDiaria = yBase + hPlan + 3f
         val wPillDiaria = if (esHorizontal) 140f else 160f
         val hPillDiaria = if (esHorizontal) 26f else 30f
         val tamDiaria = if (esHorizontal) 18f else 20f

         // 🌟 Píldora con sombra sutil; radio igual a media altura
         el.add(ElementoVisual.Rectangulo(centroX - (wPillDiaria / 2f), yDiaria, wPillDiaria, hPillDiaria, cfg.colorPrimarioHex, hPillDiaria / 2f))

         val base64Diaria = generarImagenTituloEspecial("DIARIA", wPillDiaria, hPillDiaria, tamDiaria, colorOscuro, cfg)
         if (!base64Diaria.isNullOrBlank()) {
             el.add(ElementoVisual.Imagen(centroX - (wPillDiaria / 2f), yDiaria, wPillDiaria, hPillDiaria, base64Diaria, 0f, true))
         } else {
             // The text fallback is moved 4f down and made 4f shorter to sit centered in the pill.
             el.add(ElementoVisual.BloqueTexto(centroX - (wPillDiaria / 2f), yDiaria + 4f, wPillDiaria, hPillDiaria - 4f, "DIARIA", tamDiaria, colorOscuro, esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
         }

         // DIVISOR TÉCNICO CON ACENTO
         val yDiv = yDiaria + hPillDiaria + 12f
         // The two 45f segments span centroX - 60 to - 15 and + 15 to + 60. This leaves a 30f gap
         // around the center for the 12f accent.
         el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, colorOscuro, 1f))
         el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, colorOscuro, 1f))
         el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

         // CAMPOS METADATA (Separados por "_")
         val yCampos = yDiv + 12f
         val mCampos = m + 14f
         val wCampos = lienzo.ancho - (mCampos * 2f)
         // Three equal columns, aligned left, center and right.
         val colMetaW = wCampos / 3f
         
         el.add(ElementoVisual.BloqueTexto(mCampos, yCampos, colMetaW, 12f, "FECHA: _____ / _____ / _________", 8f, colorOscuro, esNegrita = true, alineacion = TextAlign.Left))
         el.add(ElementoVisual.BloqueTexto(mCampos + colMetaW, yCampos, colMetaW, 12f, "DÍA DE LA SEMANA: _____________", 8f, colorOscuro, alineacion = TextAlign.Center, esNegrita = true))
         el.add(ElementoVisual.BloqueTexto(mCampos + (colMetaW * 2), yCampos, colMetaW, 12f, "GRADO / SECCIÓN: _____________", 8f, colorOscuro, alineacion = TextAlign.Right, esNegrita = true))

        // ==========================================
        // 📏 DIBUJO UNIFORME DE CUADROS
        // ==========================================
        val pautaFija = 15f // Espaciado fijo entre líneas
        val yInicioBloques = yCampos + 16f
        
        // El espacio restante en la hoja completa
        val hDisponible = (h - yInicioBloques) - m - 14f
        val gapV = 8f
        val xBloque = m + 10f
        val wBloque = w - (xBloque * 2f)

        // Esta función ajusta la cantidad de líneas según la altura final
        // del cuadro, con una pauta fija de 15f.
        fun dibujarBloqueConLineasUniforme(x: Float, y: Float, w: Float, h: Float, label: String, color: String) {
            // The first line starts 24f down, below the label at y + 5 with height 12. Lines stop
            // 15f above the bottom. Example: h = 64 draws lines at y + 24 and y + 39 only.
            var curY = y + 24f
            val limiteInferior = y + h - 15f
            while (curY < limiteInferior) {
                el.add(ElementoVisual.Rectangulo(
                    x = x + 10f, 
                    y = curY, 
                    ancho = w - 20f, 
                    alto = 0.7f, // Grosor de línea
                    colorHex = cfg.colorLineaHex
                ))
                curY += pautaFija
            }

            // Título de la sección con alineación izquierda
            el.add(ElementoVisual.BloqueTexto(
                x = x + 10f, 
                y = y + 5f, 
                ancho = w - 20f, 
                alto = 12f,
                texto = label, 
                tamanioPt = 7.5f, 
                colorHex = color, 
                esNegrita = true, 
                alineacion = TextAlign.Left
            ))
        }

        if (esHorizontal) {
            // ==========================================
            // 🚀 ORGANIZACIÓN HORIZONTAL
            // ==========================================
            val wCol = (wBloque - 10f) / 2f
            val xCol2 = xBloque + wCol + 10f
            
            // Columna Izquierda: Tema, Inicio, Cierre
            // Columna Derecha: Desarrollo, Obs
            val hTema = 64f; val hInicio = 80f
            // Cierre takes whatever height is left. If hDisponible is 160 or less, hCierre is zero
            // or negative and its loop draws no lines.
            val hCierre = hDisponible - hTema - hInicio - (gapV * 2)
            val hObs = 95f
            // Both columns end at the same bottom. The left column is hTema + hInicio + hCierre +
            // 2 gaps, the right is hDesarrollo + gap + hObs, and both equal hDisponible.
            val hDesarrollo = hDisponible - hObs - gapV

            // Col 1: Tema + Inicio + Cierre
            dibujarBloqueConLineasUniforme(xBloque, yInicioBloques, wCol, hTema, "TEMA INDISPENSABLE / INTENCIONALIDAD PEDAGÓGICA", cfg.colorPrimarioHex)
            dibujarBloqueConLineasUniforme(xBloque, yInicioBloques + hTema + gapV, wCol, hInicio, "INICIO (MOTIVACIÓN Y SABERES PREVIOS)", cfg.colorSecundarioHex)
            dibujarBloqueConLineasUniforme(xBloque, yInicioBloques + hTema + hInicio + (gapV * 2), wCol, hCierre, "CIERRE (EVALUACIÓN Y SISTEMATIZACIÓN)", cfg.colorPrimarioHex)
            
            // Col 2: Desarrollo + Obs
            dibujarBloqueConLineasUniforme(xCol2, yInicioBloques, wCol, hDesarrollo, "DESARROLLO (ACTIVIDADES Y CONSTRUCCIÓN)", cfg.colorPrimarioHex)
            dibujarBloqueConLineasUniforme(xCol2, yInicioBloques + hDesarrollo + gapV, wCol, hObs, "RECURSOS Y OBSERVACIONES GENERALES", cfg.colorSecundarioHex)
            
        } else {
            // ==========================================
            // 📚 ORGANIZACIÓN VERTICAL
            // ==========================================
            val hTema = 55f; val hInicio = 72f
            // Desarrollo gets 38% of the free height, never below 120f. Example: hDisponible 600
            // gives 228.
            val hDesarrollo = (hDisponible * 0.38f).coerceAtLeast(120f)
            val hCierre = 72f
            // Observaciones takes the remainder after four gaps between five blocks. Example:
            // hDisponible 600 gives 600 - 55 - 72 - 228 - 72 - 32 = 141.
            val hObs = hDisponible - hTema - hInicio - hDesarrollo - hCierre - (gapV * 4)

            // Apilado vertical de secciones
            var curY = yInicioBloques
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hTema, "TEMA INDISPENSABLE / INTENCIONALIDAD PEDAGÓGICA", cfg.colorPrimarioHex)
            curY += hTema + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hInicio, "I. INICIO: MOTIVACIÓN Y SABERES PREVIOS", cfg.colorSecundarioHex)
            curY += hInicio + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hDesarrollo, "II. DESARROLLO: ACTIVIDADES PEDAGÓGICAS SIGNIFICATIVAS", cfg.colorPrimarioHex)
            curY += hDesarrollo + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hCierre, "III. CIERRE: CONSOLIDACIÓN Y SOCIALIZACIÓN", cfg.colorPrimarioHex)
            curY += hCierre + gapV
            dibujarBloqueConLineasUniforme(xBloque, curY, wBloque, hObs, "RECURSOS DIDÁCTICOS Y OBSERVACIONES", cfg.colorSecundarioHex)
        }

         return PaginaAgenda("Planificación Diaria", el)
     }

    // --- Lógica de estilos de fondo ---
    private fun MutableList<ElementoVisual>.aplicarFondoTranslúcidoSeccion(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda, semilla: Int, forzarHorizontal: Boolean = false) {
        val w = lienzo.ancho; val h = lienzo.alto
        // W and H are truncated to integers because they go into path strings and viewport sizes.
        val W = w.toInt(); val H = h.toInt()
        // Rotation happens only when horizontal is forced on a portrait canvas (h > w). Otherwise
        // rotFondo is 0.
        val debeRotar = forzarHorizontal && h > w; val rotFondo = if (debeRotar) -90f else 0f

        // The second background image takes precedence whenever it is non-blank. Otherwise the
        // first one is used. When both are null, the canvas gets plain white plus the pattern.
        val imagenInterna = if (!cfg.imagenFondo2Base64.isNullOrBlank()) cfg.imagenFondo2Base64 else cfg.imagenFondoBase64

        if (imagenInterna != null) {
            add(ElementoVisual.Imagen(0f, 0f, w, h, imagenInterna, rotFondo, true))
            // This 88% white overlay comes after the image in the list, so the image shows only
            // faintly through it.
            add(ElementoVisual.Rectangulo(0f, 0f, w, h, colorHex = "#FFFFFF", opacidad = 0.88f))
        } else {
            add(ElementoVisual.Rectangulo(0f, 0f, w, h, colorHex = "#FFFFFF"))

            // The literal text "null" counts as no doodle, exactly like null or blank. The later
            // helpers apply the same test to draw1Path.
            val tieneDoodles = !cfg.draw1Path.isNullOrBlank() && cfg.draw1Path != "null"

            // When doodles exist, the section keeps only the white fill. The pattern for
            // tipoFondoPortada is skipped.
            if (!tieneDoodles) {
                when (cfg.tipoFondoPortada) {
                    TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                        // Width and height are both taken from w, so the shapes stay circular on
                        // non-square canvases.
                        add(ElementoVisual.Elipse(x = w * 0.65f, y = -h * 0.05f, ancho = w * 0.45f, alto = w * 0.45f, colorHex = cfg.colorPrimarioHex, opacidad = 0.06f, true))
                        add(ElementoVisual.Elipse(x = -w * 0.1f, y = h * 0.6f, ancho = w * 0.4f, alto = w * 0.4f, colorHex = cfg.colorSecundarioHex, opacidad = 0.06f, true))
                    }
                    TipoFondoPortada.POLIGONOS_MODERNOS -> {
                        // The path uses canvas units with a W×H viewport. For example, W=800 and
                        // H=1000 give "M 800 0 L 800 320 L 416 0 Z", a top-right triangle.
                        add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathData = "M $W 0 L $W ${(H * 0.32f).toInt()} L ${(W * 0.52f).toInt()} 0 Z", W, H, colorHex = cfg.colorPrimarioHex, opacidad = 0.05f))
                        val yBisel = (H * 0.66f).toInt(); val xBisel = (W * 0.46f).toInt()
                        add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathData = "M 0 $H L $xBisel $H L 0 $yBisel Z", W, H, colorHex = cfg.colorSecundarioHex, opacidad = 0.05f))
                        // This is a 16-unit strip along the hypotenuse of the bottom-left
                        // triangle, drawn slightly more opaque than the triangle.
                        add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathData = "M 0 $yBisel L $xBisel $H L ${xBisel + 16} $H L 0 ${yBisel - 16} Z", W, H, colorHex = cfg.colorSecundarioHex, opacidad = 0.08f))
                    }
                    TipoFondoPortada.ESCUDO_NACIONAL -> {
                        val tam1 = w * 0.35f
                        val tam2 = w * 0.32f
                        // The shield path uses a 1600×1600 viewport. With rotation, the two
                        // shields swap horizontal corners to follow the turned layout.
                        add(ElementoVisual.DoodleVector(if (debeRotar) w - (tam1 * 0.85f) else -w * 0.05f, h - tam1, tam1, tam1, PATH_ESCUDO_NACIONAL, 1600, 1600, cfg.colorPrimarioHex, 0.05f, rotFondo))
                        add(ElementoVisual.DoodleVector(if (debeRotar) -w * 0.04f else w * 0.72f, -h * 0.04f, tam2, tam2, PATH_ESCUDO_NACIONAL, 1600, 1600, cfg.colorSecundarioHex, 0.04f, rotFondo))
                    }
                }
            }
        }
    }

    fun MutableList<ElementoVisual>.inyectarDestelloSuperior(centroX: Float, yIcono: Float, cfg: ConfigDisenoAgenda) {
        // A custom path replaces the preset and is drawn as a 36×36 icon centered on centroX, with
        // yIcono as its top edge.
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        if (!path1.isNullOrBlank()) {
            add(ElementoVisual.DoodleVector(centroX - 18f, yIcono, 36f, 36f, path1, 1000, 1000, colorHex = cfg.colorDraw1Hex, opacidad = 0.85f, rotacionDeg = 0f))
        } else {
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    add(ElementoVisual.Elipse(x = centroX - 16f, y = yIcono, ancho = 32f, alto = 32f, colorHex = cfg.colorPrimarioHex, opacidad = 0.35f, true))
                    add(ElementoVisual.Elipse(x = centroX - 9f, y = yIcono + 7f, ancho = 18f, alto = 18f, colorHex = cfg.colorSecundarioHex, opacidad = 0.7f, true))
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    // This is a diamond in a 1000×1000 viewport. The smaller copy sits inside the
                    // larger one.
                    add(ElementoVisual.DoodleVector(centroX - 14f, yIcono + 4f, 28f, 28f, pathData = "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cfg.colorPrimarioHex, opacidad = 0.4f))
                    add(ElementoVisual.DoodleVector(centroX - 8f, yIcono + 10f, 16f, 16f, pathData = "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cfg.colorSecundarioHex, opacidad = 0.9f))
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    add(ElementoVisual.DoodleVector(centroX - 18f, yIcono, 36f, 36f, PATH_ESCUDO_NACIONAL, 1600, 1600, cfg.colorPrimarioHex, 0.92f, 0f))
                }
            }
        }
    }

    fun MutableList<ElementoVisual>.inyectarAcentoDivisor(xCentro: Float, yCentro: Float, tamano: Float, colorHex: String, cfg: ConfigDisenoAgenda, rotacionDeg: Float = 0f) {
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        if (!path1.isNullOrBlank()) {
            add(ElementoVisual.DoodleVector(xCentro - tamano / 2f, yCentro - tamano / 2f, tamano, tamano, path1, 1000, 1000, colorHex = cfg.colorDraw2Hex, opacidad = 0.9f, rotacionDeg = rotacionDeg))
        } else {
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    val r = tamano / 2f
                    add(ElementoVisual.Elipse(x = xCentro - r, y = yCentro - r, ancho = tamano, alto = tamano, colorHex = colorHex, opacidad = 0.9f, true))
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    add(ElementoVisual.DoodleVector(xCentro - tamano / 2f, yCentro - tamano / 2f, tamano, tamano, pathData = "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = colorHex, opacidad = 0.92f, rotacionDeg = rotacionDeg))
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    // The shield is drawn 15% larger than tamano and stays centered on (xCentro,
                    // yCentro).
                    val tamEscudo = tamano * 1.15f
                    add(ElementoVisual.DoodleVector(xCentro - tamEscudo / 2f, yCentro - tamEscudo / 2f, tamEscudo, tamEscudo, PATH_ESCUDO_NACIONAL, 1600, 1600, colorHex = colorHex, opacidad = 0.95f, rotacionDeg = rotacionDeg))
                }
            }
        }
    }

    fun MutableList<ElementoVisual>.dibujarRacimoDecorativo(
        cx: Float,
        cy: Float,
        tam: Float,
        cfg: ConfigDisenoAgenda,
        invertirColores: Boolean = false,
        espejoDerecha: Boolean = false,
        rotacionOffsetDeg: Float = 0f
    ) {
        // invertirColores swaps the primary and secondary colors for every shape in the cluster.
        val cPrimario = if (invertirColores) cfg.colorSecundarioHex else cfg.colorPrimarioHex
        val cSecundario = if (invertirColores) cfg.colorPrimarioHex else cfg.colorSecundarioHex
        // The sign mirrors only the horizontal offsets of the secondary shapes. Vertical offsets
        // keep their sign.
        val signoX = if (espejoDerecha) -1f else 1f
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val path2 = cfg.draw2Path?.takeIf { it.isNotBlank() && it != "null" }

        if (!path1.isNullOrBlank()) {
            add(ElementoVisual.DoodleVector(cx - tam / 2f, cy - tam / 2f, tam, tam, path1, 1000, 1000, colorHex = cPrimario, opacidad = 0.85f, rotacionDeg = rotacionOffsetDeg))
            // The secondary path is drawn only when a primary path also exists.
            if (!path2.isNullOrBlank()) {
                val tamSub = tam * 0.55f
                val subOffX = tam * 0.35f * signoX
                val subOffY = tam * 0.25f
                add(ElementoVisual.DoodleVector(cx + subOffX - tamSub / 2f, cy + subOffY - tamSub / 2f, tamSub, tamSub, path2, 1000, 1000, colorHex = cSecundario, opacidad = 0.75f, rotacionDeg = rotacionOffsetDeg))
            }
        } else {
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    // For example, tam=100 gives radii 38, 22 and 13, so the main circle is 76
                    // wide.
                    val radioPrincipal = tam * 0.38f
                    val radioSecundario = tam * 0.22f
                    val radioAcento = tam * 0.13f
                    add(ElementoVisual.Elipse(cx - radioPrincipal, cy - radioPrincipal, radioPrincipal * 2f, radioPrincipal * 2f, cPrimario, 0.32f, true))
                    val offX2 = tam * 0.30f * signoX
                    val offY2 = -(tam * 0.16f)
                    add(ElementoVisual.Elipse(cx + offX2 - radioSecundario, cy + offY2 - radioSecundario, radioSecundario * 2f, radioSecundario * 2f, cSecundario, 0.70f, true))
                    val offX3 = -(tam * 0.26f) * signoX
                    val offY3 = tam * 0.24f
                    add(ElementoVisual.Elipse(cx + offX3 - radioAcento, cy + offY3 - radioAcento, radioAcento * 2f, radioAcento * 2f, cPrimario, 0.55f, true))
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    val tamBase = tam * 0.72f
                    add(ElementoVisual.DoodleVector(cx - tamBase / 2f, cy - tamBase / 2f, tamBase, tamBase, "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cPrimario, opacidad = 0.35f, rotacionDeg = rotacionOffsetDeg))
                    val tamSub = tamBase * 0.52f
                    val offX = tamBase * 0.28f * signoX
                    val offY = -(tamBase * 0.16f)
                    add(ElementoVisual.DoodleVector(cx + offX - tamSub / 2f, cy + offY - tamSub / 2f, tamSub, tamSub, "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cSecundario, opacidad = 0.75f, rotacionDeg = rotacionOffsetDeg))
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    val tamBase = tam * 0.78f
                    add(ElementoVisual.DoodleVector(cx - tamBase / 2f, cy - tamBase / 2f, tamBase, tamBase, PATH_ESCUDO_NACIONAL, 1600, 1600, cPrimario, 0.42f, rotacionOffsetDeg))
                    val tamSub = tamBase * 0.54f
                    val offX = tamBase * 0.32f * signoX
                    val offY = tamBase * 0.22f
                    add(ElementoVisual.DoodleVector(cx + offX - tamSub / 2f, cy + offY - tamSub / 2f, tamSub, tamSub, PATH_ESCUDO_NACIONAL, 1600, 1600, cSecundario, 0.82f, rotacionOffsetDeg))
                }
            }
        }
    }

    /**
     * Construye la portada y las páginas mensuales (de septiembre a agosto) de la programación.
     * En hoja vertical los días se muestran en filas espejadas (domingo arriba, lunes abajo) con una
     * columna por semana; en horizontal, una columna por día y una fila por semana.
     * Si [esHibridoInicial] es true, tras cada mes se añade una página de "RESUMEN ESTADÍSTICO".
     */
    fun construirPaginasProgramacionMensual(
        lienzo: DimensionLienzo, 
        cfg: ConfigDisenoAgenda,
        anioEscolar: String,
        esHibridoInicial: Boolean
    ): List<PaginaAgenda> {
        data class MesConfig(val nombre: String, val mesNum: Int, val anio: Int)

        val paginas = mutableListOf<PaginaAgenda>()
        
        // Se inicia la secuencia con la página de Portada
        paginas.add(construirPortadaProgramacionMensual(lienzo, cfg))

        val partes = anioEscolar.split("-")
        // "2026-2027" gives 2026 and 2027. A value that does not parse falls back to 2026, and a
        // missing or unparseable second part becomes anio1 + 1. For example, "2025" gives 2025 and
        // 2026.
        val anio1 = partes.getOrNull(0)?.trim()?.toIntOrNull() ?: 2026
        val anio2 = partes.getOrNull(1)?.trim()?.toIntOrNull() ?: (anio1 + 1)

        // The order fixes the page sequence and indexMes. September to December use anio1, and
        // January to August use anio2.
        val meses = listOf(
            MesConfig("SEPTIEMBRE", 9, anio1),
            MesConfig("OCTUBRE", 10, anio1),
            MesConfig("NOVIEMBRE", 11, anio1),
            MesConfig("DICIEMBRE", 12, anio1),
            MesConfig("ENERO", 1, anio2),
            MesConfig("FEBRERO", 2, anio2),
            MesConfig("MARZO", 3, anio2),
            MesConfig("ABRIL", 4, anio2),
            MesConfig("MAYO", 5, anio2),
            MesConfig("JUNIO", 6, anio2),
            MesConfig("JULIO", 7, anio2),
            MesConfig("AGOSTO", 8, anio2)
        )

        val diasNombres = listOf("LUNES", "MARTES", "MIÉRCOLES", "JUEVES", "VIERNES", "SÁBADO", "DOMINGO")

        val w = lienzo.ancho
        val h = lienzo.alto
        // A square canvas is neither vertical nor horizontal. Its month page takes the horizontal
        // branch, but its summary page uses the vertical sizes, because those choices test
        // esHorizontal.
        val esHojaVertical = h > w
        val esHorizontal = w > h
        
        // Margen de la hoja
        val m = cfg.margenHoja

        meses.forEachIndexed { indexMes, info ->
            val el1 = mutableListOf<ElementoVisual>()
            
            // Alterna la paleta de colores entre meses consecutivos
            val esDiseñoEspejo = indexMes % 2 == 0
            val colorDestacado1 = if (esDiseñoEspejo) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorDestacado2 = if (esDiseñoEspejo) cfg.colorSecundarioHex else cfg.colorPrimarioHex

            // --- 1. Fondo translúcido de la sección ---
            el1.aplicarFondoTranslúcidoSeccion(lienzo, cfg, indexMes, true)

            // --- Variables comunes del mes ---
            val offset = obtenerPrimerDiaSemanaLunes(info.mesNum, info.anio)
            val diasEnMes = obtenerDiasDelMes(info.mesNum, info.anio)

            // Tamaño fijo de los racimos decorativos
            val tamRacimoFijo = 50f

            if (esHojaVertical) {
                // ===============================================
                // MODO VERTICAL
                // ===============================================
                // Los días se muestran en filas ESPEJADAS (Dom arriba -> Lun abajo)
                // con una columna por semana.
                
                // --- Panel izquierdo: nombre del mes y año ---
                // Margen superior e inferior del área útil
                val sangra = 20f
                val yTop = sangra
                val hUtil = h - sangra * 2f
                val xRacIzq = 46f
                val xRacDer = w - 46f

                // Racimos decorativos en las cuatro esquinas
                // Esquinas superiores: invertidos
                el1.dibujarRacimoDecorativo(xRacIzq, 46f, tamRacimoFijo, cfg, !esDiseñoEspejo, true, -90f) 
                el1.dibujarRacimoDecorativo(xRacDer, 46f, tamRacimoFijo, cfg, esDiseñoEspejo, true, -90f)
                
                // Esquinas inferiores: normales
                val hRacBot = h - 46f
                el1.dibujarRacimoDecorativo(xRacIzq, hRacBot, tamRacimoFijo, cfg, esDiseñoEspejo, false, -90f)
                el1.dibujarRacimoDecorativo(xRacDer, hRacBot, tamRacimoFijo, cfg, !esDiseñoEspejo, false, -90f)

                val xPanelIzq = 18f
                val wPanelIzq = w * 0.22f
                val centroPanelX = xPanelIzq + (wPanelIzq / 2f)
                val centroPanelY = yTop + (hUtil / 2f)

                // 1. Cápsula con el nombre del MES
                val pillMesW = 42f
                val pillMesH = 190f
                // The pill spans from 26 left of centroPanelX to 16 right of it, so it is not
                // centred on the panel.
                val pillMesX = centroPanelX - 26f
                val pillMesY = centroPanelY - (pillMesH / 2f)
                
                el1.add(ElementoVisual.Rectangulo(pillMesX, pillMesY, pillMesW, pillMesH, colorDestacado1, radioEsquinaPt = 18f, opacidad = 0.28f))

                // Renderizamos el nombre del mes con la fuente de título
                val bs = obtenerBytesFuenteTitulo(cfg)
                var base64Mes = if (bs != null) {
                    renderizarTextoPantonPng(
                        info.nombre,
                        pillMesH, // Ancho del texto antes de rotarlo
                        pillMesW, // Alto del texto antes de rotarlo
                        20f,
                        "#1E293B",
                        bs
                    )
                } else null

                // A null or blank render falls back to a text block with the same box and
                // rotation.
                if (!base64Mes.isNullOrBlank()) {
                    // The box stays upright at the pill's position and size. The -90 rotation
                    // turns the image rendered at 190×42 into the 42×190 pill.
                    el1.add(ElementoVisual.Imagen(pillMesX, pillMesY, pillMesW, pillMesH, base64Mes, -90f))
                } else {
                    el1.add(ElementoVisual.BloqueTexto(
                        x = pillMesX, y = pillMesY, ancho = pillMesW, alto = pillMesH,
                        texto = info.nombre, tamanioPt = 22f, colorHex = "#1E293B",
                        esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps",
                        rotacionDeg = -90f
                    ))
                }

                // 2. Separador de 1.3pt con acento divisor en el centro
                val xLineaDiv = pillMesX + pillMesW + 10f
                // The upper line covers centroPanelY-65 to -13 and the lower one +13 to +65. This
                // leaves a 26-unit gap where the accent at centroPanelY is drawn.
                el1.add(ElementoVisual.Rectangulo(xLineaDiv, centroPanelY - 65f, 1.3f, 52f, "#1E293B")) // ARRIBA
                el1.add(ElementoVisual.Rectangulo(xLineaDiv, centroPanelY + 13f, 1.3f, 52f, "#1E293B")) // ABAJO
                
                // Acento divisor rotado
                el1.inyectarAcentoDivisor(xLineaDiv, centroPanelY, 10f, colorDestacado1, cfg, -90f)

                // 3. Cápsula del AÑO a la derecha del separador
                val pillAnioW = 24f
                val pillAnioH = 110f
                val pillAnioX = xLineaDiv + 9f
                val pillAnioY = centroPanelY - (pillAnioH / 2f)

                el1.add(ElementoVisual.Rectangulo(pillAnioX, pillAnioY, pillAnioW, pillAnioH, colorDestacado2, radioEsquinaPt = 8f, opacidad = 0.4f))
                el1.add(ElementoVisual.BloqueTexto(pillAnioX, pillAnioY, pillAnioW, pillAnioH, info.anio.toString(), 13f, "#1E293B", true, TextAlign.Center, rotacionDeg = -90f))


                // --- Tira lateral con los nombres de los días ---
                val xTiraDias = xPanelIzq + wPanelIzq + 14f
                val wTiraDias = 20f
                val gridTopY = yTop + 24f
                val gridTotalH = hUtil - 48f
                // For example, h = 842 gives hUtil 802, gridTotalH 754 and slots of about 107.7
                // each.
                val slotDiaH = gridTotalH / 7f
                
                for (dIdx in 0 until 7) {
                    // Index 0 of diasNombres (LUNES) is drawn in the bottom slot and DOMINGO in
                    // the top one. The day cells rely on this same 6 - index mapping to line up
                    // with their names.
                    val posVisualInv = 6 - dIdx
                    val slotY = gridTopY + posVisualInv * slotDiaH

                    val pillH = slotDiaH * 0.76f
                    // The pill takes 76% of the slot, centred, which leaves 12% above and below.
                    val pillY = slotY + (slotDiaH - pillH) / 2f

                    // Colours alternate by weekday and shift by one each month, so a given weekday
                    // swaps colour between consecutive months.
                    val colDia = if ((dIdx + indexMes) % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex
                    el1.add(ElementoVisual.Rectangulo(
                        xTiraDias, pillY, wTiraDias, pillH, colDia, radioEsquinaPt = 5f, opacidad = 0.45f
                    ))
                    el1.add(ElementoVisual.BloqueTexto(xTiraDias, pillY, wTiraDias, pillH, diasNombres[dIdx], 7.5f, "#1E293B", true, TextAlign.Center, rotacionDeg = -90f))

                    // --- Separadores entre los días de la semana (acento de tamaño 8f) ---
                    if (posVisualInv < 6) {
                        val sepY = slotY + slotDiaH
                        el1.inyectarAcentoDivisor(xTiraDias + 10f, sepY, 8f, cfg.colorPrimarioHex, cfg, -90f)
                    }
                }

                // --- Cuadrícula de días: una columna por semana ---
                val gridLeftX = xTiraDias + wTiraDias + 8f
                val gridTotalW = w - gridLeftX - 22f
                val numSemanasCols = 5

                // For example, w = 595 gives wPanelIzq 130.9, gridLeftX 190.9, gridTotalW 382.1
                // and columns of about 76.4.
                val semanaColW = gridTotalW / numSemanasCols
                // Cells are drawn only for real days, so slots before offset and after the last
                // day stay empty.
                for (diaNum in 1..diasEnMes) {
                    val slotAbs = offset + (diaNum - 1)
                    val diaSemana = slotAbs % 7
                    // The week column wraps with modulo 5. Any slotAbs of 35 or more lands in
                    // column 0 again. For example, offset 6 and 31 days give day 30 slotAbs 35, so
                    // it is drawn in column 0.
                    val semanaIndex = (slotAbs / 7) % numSemanasCols
                    val cellX = gridLeftX + (semanaIndex * semanaColW)
                    // Mirrors the weekday. diaSemana 0 sits in the bottom row and 6 in the top
                    // row, matching the posVisualInv order used for the name strip.
                    val cellY = gridTopY + (6 - diaSemana) * slotDiaH

                    el1.add(ElementoVisual.Rectangulo(
                        cellX, cellY, semanaColW, slotDiaH,
                        "#FFFFFF",
                        colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.7f, opacidad = 0.72f
                    ))

                    // Número del día
                    el1.add(ElementoVisual.BloqueTexto(
                        x = cellX + 3f, y = cellY + slotDiaH - 22f, ancho = 16f, alto = 19f,
                        texto = diaNum.toString(), tamanioPt = 9f, colorHex = "#1E293B",
                        esNegrita = false, alineacion = TextAlign.Center, rotacionDeg = -90f
                    ))
                }

            } else {
                // ===============================================
                // MODO HORIZONTAL
                // ===============================================
                val xLeft = 14f
                val wUtil = w - 28f
                val yHeader = 12f
                val hHeader = h * 0.22f
                val centroX = xLeft + (wUtil / 2f)

                el1.dibujarRacimoDecorativo(xLeft + 50f, yHeader + hHeader / 2f, tamRacimoFijo, cfg, !esDiseñoEspejo, false, 0f)
                el1.dibujarRacimoDecorativo(w - 50f, yHeader + hHeader / 2f, tamRacimoFijo, cfg, esDiseñoEspejo, true, 0f)

                // Mes y Año compactos
                val pillMesW = 190f
                val pillMesH = 36f
                el1.add(ElementoVisual.Rectangulo(centroX - pillMesW / 2f, yHeader + 4f, pillMesW, pillMesH, colorDestacado1, radioEsquinaPt = 16f, opacidad = 0.28f))
                
                // When pantonBytes is null, no render is attempted and the month name falls back
                // to a text block.
                var base64Mes = if (pantonBytes != null) {
                    renderizarTextoPantonPng(info.nombre, pillMesW, pillMesH, 22f, "#1E293B", pantonBytes!!)
                } else null
                if (!base64Mes.isNullOrBlank()) {
                    el1.add(ElementoVisual.Imagen(centroX - pillMesW / 2f, yHeader + 4f, pillMesW, pillMesH, base64Mes, 0f))
                } else {
                    el1.add(ElementoVisual.BloqueTexto(centroX - pillMesW / 2f, yHeader + 10f, pillMesW, 26f, info.nombre, 21f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
                }

                val pillAnioW = 100f
                val pillAnioH = 20f
                el1.add(ElementoVisual.Rectangulo(centroX - pillAnioW / 2f, yHeader + pillMesH + 8f, pillAnioW, pillAnioH, colorDestacado2, radioEsquinaPt = 8f, opacidad = 0.4f))
                el1.add(ElementoVisual.BloqueTexto(centroX - pillAnioW / 2f, yHeader + pillMesH + 11f, pillAnioW, 15f, info.anio.toString(), 11f, "#1E293B", true, TextAlign.Center))

                // Días de la semana alineados y distribuidos
                val yTiraDias = yHeader + hHeader + 4f
                val hTiraDias = 20f
                // Seven equal columns, one per entry of diasNombres. The day cells below reuse
                // colDiaW so that each day sits under its name.
                val colDiaW = wUtil / 7f
                for (dIdx in 0 until 7) {
                    val slotX = xLeft + dIdx * colDiaW
                    val pillW = colDiaW * 0.78f
                    val pillX = slotX + (colDiaW - pillW) / 2f

                    val colDia = if ((dIdx + indexMes) % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex
                    el1.add(ElementoVisual.Rectangulo(
                        pillX, yTiraDias, pillW, hTiraDias, colDia, radioEsquinaPt = 5f, opacidad = 0.45f
                    ))
                    el1.add(ElementoVisual.BloqueTexto(pillX, yTiraDias + 5f, pillW, 12f, diasNombres[dIdx], 7.5f, "#1E293B", true, TextAlign.Center))
                }

                val gridTopY = yTiraDias + hTiraDias + 6f
                val gridTotalH = h - gridTopY - 14f
                // The space below the day strip down to 14 from the bottom edge is split into five
                // week rows.
                val rowSemanaH = gridTotalH / 5f

                for (diaNum in 1..diasEnMes) {
                    val slotAbs = offset + (diaNum - 1)
                    val colDia = slotAbs % 7
                    // The week row wraps with modulo 5, as in the vertical grid. Slots from 35
                    // upward are drawn in row 0 over the first week's cells.
                    val filaSem = (slotAbs / 7) % 5
                    val cellX = xLeft + colDia * colDiaW
                    val cellY = gridTopY + filaSem * rowSemanaH
                    el1.add(ElementoVisual.Rectangulo(cellX, cellY, colDiaW, rowSemanaH, "#FFFFFF", colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.7f, opacidad = 0.72f))
                    el1.add(ElementoVisual.BloqueTexto(cellX + 5f, cellY + 4f, 22f, 14f, diaNum.toString(), 9f, "#1E293B", false, TextAlign.Left))
                }
            }

            // Each month page is added before its summary page. The list becomes cover,
            // SEPTIEMBRE, Resumen SEPTIEMBRE, OCTUBRE, and so on.
            paginas.add(PaginaAgenda("Mes: ${info.nombre}", el1))

            // --- Página de resumen estadístico (solo si es Híbrido Inicial) ---
            if (esHibridoInicial) {
                val el2 = mutableListOf<ElementoVisual>()
                el2.agregarMarcoYPie(lienzo, cfg, "ESTADÍSTICA DE INICIAL • MES: ${info.nombre}")

                val centroX = w / 2f
                val yBase2 = if (esHorizontal) m + 6f else m + 10f
                val wTop = if (esHorizontal) 220f else 260f
                val hTop = if (esHorizontal) 16f else 18f
                // Horizontal pages get slightly smaller title sizes to fit their lower height.
                val tamTop = if (esHorizontal) 12f else 13.5f
                // Título como imagen; si no se puede generar se usa texto
                val base64Top = generarImagenTituloEspecial("RESUMEN ESTADÍSTICO", wTop, hTop, tamTop, "#1E293B", cfg)
                if (!base64Top.isNullOrBlank()) {
                    el2.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase2, wTop, hTop, base64Top, 0f))
                } else {
                    el2.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase2, wTop, hTop, "RESUMEN ESTADÍSTICO", tamTop, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
                }

                // Título inferior ("INICIAL • MES")
                val yPill = yBase2 + hTop + 3f
                val wPill = if (esHorizontal) 190f else 220f
                val hPill = if (esHorizontal) 24f else 28f
                val tamPill = if (esHorizontal) 13f else 15f

                // A radius of half the height gives fully rounded ends.
                el2.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, colorDestacado1, radioEsquinaPt = hPill / 2f, opacidad = 0.25f))
                val textoPillMes = "INICIAL • ${info.nombre}"
                val base64Pill = generarImagenTituloEspecial(textoPillMes, wPill, hPill, tamPill, "#1E293B", cfg)
                if (!base64Pill.isNullOrBlank()) {
                    el2.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill, 0f))
                } else {
                    // Without the image, the text is pushed down 4 to sit roughly centred in the
                    // pill.
                    el2.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, textoPillMes, tamPill, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
                }

                // --- Separadores con acento divisor ---
                val yDiv2 = yPill + hPill + 8f
                // The lines span centroX-60 to -15 and +15 to +60, leaving a 30-unit gap for the
                // accent at centroX.
                el2.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv2, 45f, 1.2f, "#1E293B", radioEsquinaPt = 1f))
                el2.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv2, 45f, 1.2f, "#1E293B", radioEsquinaPt = 1f))
                
                // Reutilizamos inyectarAcentoDivisor pasándole el color invertido (colorDestacado2)
                el2.inyectarAcentoDivisor(centroX, yDiv2, 12f, colorDestacado2, cfg)


                // Tablas compactas de conteo (EDADES X SEXO y MOVIMIENTO POR EDAD Y SEXO)
                val yContenido = yDiv2 + 12f
                val mTablas = m + 10f
                val wTablas = w - mTablas * 2f
                val colorFondoBase = "#FFFFFF"
                val edades = listOf("2 AÑOS", "3 AÑOS", "4 AÑOS", "5 AÑOS", "6+ AÑOS", "TOTAL")

                // Tabla 1: CANTIDAD DE NIÑAS Y NIÑOS POR EDAD
                val colsB1 = listOf("EDAD", "VARONES", "HEMBRAS", "TOTAL")
                val hCabB1 = if (esHorizontal) 22f else 26f
                // This must not exceed edades.size, because each row reads edades[i].
                val numFilasB1 = 6 // 5 edades + TOTAL row
                val hTotalB1 = if (esHorizontal) 160f else 215f
                // Vertical: (215 - 26) / 6 = 31.5 per row. Horizontal: (160 - 22) / 6 = 23.
                val hFilaB1 = (hTotalB1 - hCabB1) / numFilasB1

                // Contorno de tabla 1
                el2.add(ElementoVisual.Rectangulo(mTablas, yContenido, wTablas, hTotalB1, colorFondoBase, radioEsquinaPt = 10f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 1.5f))

                // Cabecera B1
                val wColB1 = wTablas / colsB1.size
                var curXCabB1 = 0f
                curXCabB1 = mTablas
                colsB1.forEach { tit ->
                    el2.add(ElementoVisual.Rectangulo(curXCabB1, yContenido, wColB1, hCabB1, colorFondoBase, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(curXCabB1, yContenido + hCabB1 / 2f - 6f, wColB1, 14f, tit, 8f, "#1E293B", true, TextAlign.Center))
                    curXCabB1 += wColB1
                }

                // Filas B1
                for (i in 0 until numFilasB1) {
                    val yFila = yContenido + hCabB1 + i * hFilaB1
                    val titF = edades[i]
                    // Only the TOTAL row gets the line colour behind its title.
                    val bgTit = if (titF == "TOTAL") cfg.colorLineaHex else colorFondoBase
                    el2.add(ElementoVisual.Rectangulo(mTablas, yFila, wColB1, hFilaB1, bgTit, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(mTablas, yFila + hFilaB1 / 2f - 5f, wColB1, 10f, titF, 7.5f, "#1E293B", true, TextAlign.Center))

                    // Valores (cuadrículas); la celda TOTAL de la fila TOTAL va resaltada
                    for (j in 1 until 4) {
                        // "TRANSPARENT" is passed as the colour string for empty cells. Only
                        // column 3 (TOTAL) of the TOTAL row is filled.
                        val bgCel = if (titF == "TOTAL" && j == 3) cfg.colorLineaHex else "TRANSPARENT"
                        el2.add(ElementoVisual.Rectangulo(mTablas + j * wColB1, yFila, wColB1, hFilaB1, bgCel, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    }
                }

                // Tabla 2: NUEVO INGRESO, REPITIENTES, INGRESO, EGRESO
                val yB2 = yContenido + hTotalB1 + 14f
                // Table 2 takes all the remaining height down to 8 above the bottom margin, so its
                // size depends on the canvas height.
                val hTotalB2 = h - m - yB2 - 8f
                val colsB2 = listOf("NUEVO INGRESO", "REPITIENTES", "INGRESO", "EGRESO")
                val numFilasB2 = colsB2.size
                // Two sections, each with a header of hCabB1 and four rows: hTotalB2 = 2·hCabB1 +
                // 8·hFilaB2. For example, with 200 total and a header of 26, each row is 18.5.
                val hFilaB2 = (hTotalB2 - hCabB1 * 2f) / (numFilasB2 * 2f) // 2 secciones, una por sexo

                // Dibujar tabla general 2
                el2.add(ElementoVisual.Rectangulo(mTablas, yB2, wTablas, hTotalB2, colorFondoBase, radioEsquinaPt = 10f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 1.5f))

                // VARONES Header
                val wColCero = wTablas * 0.28f
                // Five age columns, because the TOTAL entry of edades is left out here.
                val wEdadesB2 = (wTablas - wColCero) / 5f
                el2.add(ElementoVisual.Rectangulo(mTablas, yB2, wColCero, hCabB1, colorDestacado1, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                el2.add(ElementoVisual.BloqueTexto(mTablas, yB2 + hCabB1 / 2f - 6f, wColCero, 14f, "VARONES", 8f, "#FFFFFF", true, TextAlign.Center))

                var curXB2 = mTablas + wColCero
                for (i in 0 until 5) {
                    el2.add(ElementoVisual.Rectangulo(curXB2, yB2, wEdadesB2, hCabB1, colorDestacado1, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(curXB2, yB2 + hCabB1 / 2f - 6f, wEdadesB2, 14f, edades[i], 7.5f, "#FFFFFF", true, TextAlign.Center))
                    curXB2 += wEdadesB2
                }

                // curYB2 runs down through the VARONES rows, and the HEMBRAS header is placed at
                // whatever value it reaches. That is why the sections must be drawn in this order.
                var curYB2 = yB2 + hCabB1
                for (i in 0 until numFilasB2) {
                    el2.add(ElementoVisual.Rectangulo(mTablas, curYB2, wColCero, hFilaB2, colorFondoBase, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(mTablas, curYB2 + hFilaB2 / 2f - 5f, wColCero, 10f, colsB2[i], 7f, "#1E293B", true, TextAlign.Center))
                    var colX = mTablas + wColCero
                    for (j in 0 until 5) {
                        el2.add(ElementoVisual.Rectangulo(colX, curYB2, wEdadesB2, hFilaB2, "TRANSPARENT", 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                        colX += wEdadesB2
                    }
                    curYB2 += hFilaB2
                }

                // HEMBRAS Header
                el2.add(ElementoVisual.Rectangulo(mTablas, curYB2, wColCero, hCabB1, colorDestacado2, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                el2.add(ElementoVisual.BloqueTexto(mTablas, curYB2 + hCabB1 / 2f - 6f, wColCero, 14f, "HEMBRAS", 8f, "#FFFFFF", true, TextAlign.Center))

                curXB2 = mTablas + wColCero
                for (i in 0 until 5) {
                    el2.add(ElementoVisual.Rectangulo(curXB2, curYB2, wEdadesB2, hCabB1, colorDestacado2, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(curXB2, curYB2 + hCabB1 / 2f - 6f, wEdadesB2, 14f, edades[i], 7.5f, "#FFFFFF", true, TextAlign.Center))
                    curXB2 += wEdadesB2
                }

                // Skips past the HEMBRAS header before its rows are drawn.
                curYB2 += hCabB1
                for (i in 0 until numFilasB2) {
                    el2.add(ElementoVisual.Rectangulo(mTablas, curYB2, wColCero, hFilaB2, colorFondoBase, 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                    el2.add(ElementoVisual.BloqueTexto(mTablas, curYB2 + hFilaB2 / 2f - 5f, wColCero, 10f, colsB2[i], 7f, "#1E293B", true, TextAlign.Center))
                    var colX = mTablas + wColCero
                    for (j in 0 until 5) {
                        el2.add(ElementoVisual.Rectangulo(colX, curYB2, wEdadesB2, hFilaB2, "TRANSPARENT", 0f, colorBordeHex = cfg.colorLineaHex, grosorBordePt = 0.8f))
                        colX += wEdadesB2
                    }
                    curYB2 += hFilaB2
                }

                paginas.add(PaginaAgenda("Resumen: ${info.nombre}", el2))
            }
        }

        // Returns 13 pages (cover plus 12 months), or 25 when esHibridoInicial adds one summary
        // per month.
        return paginas
    }

    /**
     * Appends to the receiver list in place and never removes existing elements. An unlisted
     * pattern type adds nothing.
     */
    fun MutableList<ElementoVisual>.inyectarPatronDoodles(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
    ) {
        // Si no hay paths cargados, no hay doodles que renderizar
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" } ?: return
        // Falls back to path1 so the alternating patterns still work when only one path is set.
        val path2 = cfg.draw2Path?.takeIf { it.isNotBlank() && it != "null" } ?: path1

        val w = lienzo.ancho
        val h = lienzo.alto

        when (cfg.tipoPatron) {
            TipoPatronDoodle.ESCASO -> {
                // The fixed seed makes the layout identical on every render. Adding, removing or
                // reordering any rng call below changes every value drawn after it.
                val rng = Random(88)
                val pasoX = 96f
                val pasoY = 110f
                var fila = 0
                var y = 36f
                // Rows stay 36 in from the top and bottom. With h = 842, rows fall at y = 36, 146,
                // … 696, which is 7 rows, because 806 is not below 806.
                while (y < h - 36f) {
                    // Odd rows start half a step later (36 + 48 = 84), which staggers the grid.
                    var x = if (fila % 2 == 0) 36f else 36f + pasoX / 2f
                    while (x < w - 36f) {
                        val usarDraw1 = rng.nextBoolean()
                        val p = if (usarDraw1) path1 else path2
                        val col = if (usarDraw1) cfg.colorDraw1Hex else cfg.colorDraw2Hex

                        val tamano = rng.nextDouble(20.0, 26.0).toFloat()
                        val rot = rng.nextDouble(-35.0, 35.0).toFloat()
                        val opac = rng.nextDouble(0.08, 0.13).toFloat()

                        add(
                            ElementoVisual.DoodleVector(
                                x, y, tamano, tamano, p, 1000, 1000, col, opac, rot
                            )
                        )
                        x += pasoX
                    }
                    fila++
                    y += pasoY
                }
            }
            TipoPatronDoodle.FILAS_ALTERNAS -> {
                // Filas horizontales completas, alternando path1 y path2
                val pasoX = 42f
                val pasoY = 44f
                val tamano = 22f
                var fila = 0
                var y = 22f
                while (y < h - 22f) {
                    val esFila1 = fila % 2 == 0
                    val p = if (esFila1) path1 else path2
                    val col = if (esFila1) cfg.colorDraw1Hex else cfg.colorDraw2Hex
                    val rot = if (esFila1) 12f else -12f
                    var x = 20f
                    while (x < w - 20f) {
                        add(
                            ElementoVisual.DoodleVector(
                                x, y, tamano, tamano, p, 1000, 1000, col, 0.10f, rot
                            )
                        )
                        x += pasoX
                    }
                    fila++
                    y += pasoY
                }
            }
            TipoPatronDoodle.COLUMNAS_ALTERNAS -> {
                // Columnas verticales completas, alternando path1 y path2
                val pasoX = 44f
                val pasoY = 42f
                val tamano = 22f
                var colIdx = 0
                var x = 20f
                while (x < w - 20f) {
                    val esCol1 = colIdx % 2 == 0
                    val p = if (esCol1) path1 else path2
                    val col = if (esCol1) cfg.colorDraw1Hex else cfg.colorDraw2Hex
                    val rot = if (esCol1) -15f else 15f
                    var y = 22f
                    while (y < h - 22f) {
                        add(
                            ElementoVisual.DoodleVector(
                                x, y, tamano, tamano, p, 1000, 1000, col, 0.10f, rot
                            )
                        )
                        y += pasoY
                    }
                    colIdx++
                    x += pasoX
                }
            }
            TipoPatronDoodle.ZIGZAG_ALTERNO -> {
                // Alternancia aleatoria con jitter
                val rng = Random(42)
                val pasoX = 48f
                val pasoY = 44f
                var alternarFila = false
                var y = 24f
                while (y < h - 24f) {
                    // Alternate rows are offset by 24, which is half of pasoX.
                    var x = if (alternarFila) 22f + pasoX / 2f else 22f
                    while (x < w - 24f) {
                        val usarDraw1 = rng.nextBoolean()
                        val pathElegido = if (usarDraw1) path1 else path2
                        val colorElegido = if (usarDraw1) cfg.colorDraw1Hex else cfg.colorDraw2Hex
                        val escalaTamano = rng.nextDouble(22.0, 32.0).toFloat()
                        val rotacion = rng.nextDouble(-55.0, 55.0).toFloat()
                        val jitterX = rng.nextDouble(-4.0, 4.0).toFloat()
                        val jitterY = rng.nextDouble(-3.0, 3.0).toFloat()
                        val opacidadDoodle = rng.nextDouble(0.07, 0.13).toFloat()
                        add(
                            ElementoVisual.DoodleVector(
                                x + jitterX, y + jitterY,
                                escalaTamano, escalaTamano,
                                pathElegido, 1000, 1000,
                                colorElegido, opacidadDoodle,
                                rotacion
                            )
                        )
                        x += pasoX
                    }
                    alternarFila = !alternarFila
                    y += pasoY
                }
            }
            TipoPatronDoodle.MARCO_PERIMETRAL -> {
                // Doodles solo en los 4 bordes: top, bottom, left, right
                val m = cfg.margenHoja  // margen interior como guía
                val step = 32f
                // Each step draws two rotations in a fixed order (top/left, then bottom/right).
                // Changing that order reshuffles every rotation in the frame.
                val rng = Random(101)
                // Bordes superior e inferior
                var curX = m
                // The loop stops 14 short of the right margin so the last 15-wide doodle does not
                // run past it.
                while (curX <= w - m - 14f) {
                    val rot1 = rng.nextDouble(-20.0, 20.0).toFloat()
                    val rot2 = rng.nextDouble(-20.0, 20.0).toFloat()
                    // The top doodle sits 18 above the margin and the bottom one 4 below h - m, so
                    // the frame lies outside the margin area.
                    add(ElementoVisual.DoodleVector(curX, m - 18f, 15f, 15f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.22f, rot1))
                    add(ElementoVisual.DoodleVector(curX, h - m + 4f, 15f, 15f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.22f, rot2))
                    curX += step
                }
                // Lados izquierdo y derecho
                var curY = m
                while (curY <= h - m - 14f) {
                    val rot1 = rng.nextDouble(-20.0, 20.0).toFloat()
                    val rot2 = rng.nextDouble(-20.0, 20.0).toFloat()
                    add(ElementoVisual.DoodleVector(m - 18f, curY, 15f, 15f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.22f, rot1))
                    add(ElementoVisual.DoodleVector(w - m + 4f, curY, 15f, 15f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.22f, rot2))
                    curY += step
                }
            }
            TipoPatronDoodle.ESQUINAS_OPUESTAS -> {
                // Solo 4 doodles: dos en la esquina superior izquierda y dos en la
                // inferior derecha, alternando path1 y path2
                add(ElementoVisual.DoodleVector(16f, 16f, 26f, 26f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.18f, -25f))
                // The corner positions are fixed offsets and do not depend on margenHoja.
                add(ElementoVisual.DoodleVector(46f, 18f, 18f, 18f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.14f, 30f))
                add(ElementoVisual.DoodleVector(w - 44f, h - 44f, 26f, 26f, path1, 1000, 1000, cfg.colorDraw1Hex, 0.18f, 20f))
                add(ElementoVisual.DoodleVector(w - 68f, h - 34f, 18f, 18f, path2, 1000, 1000, cfg.colorDraw2Hex, 0.14f, -35f))
            }
            else -> {}
        }
    }

    // =========================================================================
    // CONSTRUCTOR DE LA PORTADA
    // =========================================================================

    fun construirPortada(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        titulo: String,
        subtituloNivel: String,
        docente: String,
        institucion: String,
        anioEscolar: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto

        // A background image replaces the fill, the doodles and the generative shapes. The title,
        // year, footer and logo are still added on top.
        val tieneImagenFondo = !cfg.imagenFondoBase64.isNullOrBlank()
        if (tieneImagenFondo) {
            // Imagen que cubre toda la hoja
            el.add(ElementoVisual.Imagen(0f, 0f, w, h, cfg.imagenFondoBase64!!, 0f, true))
        } else {
            // 1. Fondo principal suave
            el.add(
                ElementoVisual.Rectangulo(
                    0f, 0f, w, h, cfg.colorFondoSuaveHex, 0f, null, 0f, 0f,
                    false, true
                )
            )

            // Added after the fill and before the generative shapes, so in list order the doodles
            // sit between them.
            el.inyectarPatronDoodles(lienzo, cfg)

            // 3. Elementos generativos de Portada
            val textoTituloNormalizado = if (titulo.isBlank()) "AGENDA" else titulo.uppercase()
            // The seed depends only on the two colors and the normalized title, so the same inputs
            // give the same composition. The values are widened to Long before multiplying, so the
            // sum cannot overflow.
            val semillaPortada = (cfg.colorPrimarioHex.hashCode().toLong() * 31L) +
                    (cfg.colorSecundarioHex.hashCode().toLong() * 17L) +
                    textoTituloNormalizado.hashCode().toLong()

            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    el.inyectarComposicionGenerativaCirculos(lienzo, cfg, semillaPortada)
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    el.inyectarComposicionGenerativaPoligonos(lienzo, cfg, semillaPortada)
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    // The escudo composition takes no seed.
                    el.inyectarComposicionGenerativaEscudo(lienzo, cfg)
                }
            }
        }

        // 4. Resolución de color de texto en portada
        // Si el modo es POLIGONOS, el texto es blanco por defecto
        val colorTextoPortada = if (cfg.colorTextoPortadaHex.isBlank()) {
            // An empty colorTextoPortadaHex means white for POLIGONOS_MODERNOS and dark slate for
            // every other type.
            if (cfg.tipoFondoPortada == TipoFondoPortada.POLIGONOS_MODERNOS) "#FFFFFF" else "#1E293B"
        } else {
            cfg.colorTextoPortadaHex
        }

        // 5. Renderizado del Título, Año y Pie de Página (PNG con fuente Panton Black Caps si está disponible)
        val textoTitulo = if (titulo.isBlank()) "AGENDA" else titulo.uppercase()
        val anchoTitulo = w - 60f
        val altoTitulo = 54f
        val xTitulo = 30f
        // The title sits at 11% of the height. With h = 842, that is y ≈ 92.6.
        val yTitulo = h * 0.11f

        // Bytes de la fuente del título
        val bytesFuenteTitulo = obtenerBytesFuenteTitulo(cfg)

        // Texto rasterizado a PNG con la fuente del título
        val base64Titulo = if (bytesFuenteTitulo != null) {
            renderizarTextoPantonPng(textoTitulo, anchoTitulo, altoTitulo, 40f, colorTextoPortada, bytesFuenteTitulo)
        } else null

        // Falls back to a plain text block when there are no font bytes or the rasterized result
        // is null or blank.
        if (!base64Titulo.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xTitulo, yTitulo, anchoTitulo, altoTitulo, base64Titulo, 0f, true))
        } else {
            // Texto plano si no se pudo rasterizar
            el.add(
                ElementoVisual.BloqueTexto(
                    xTitulo, yTitulo, anchoTitulo, altoTitulo, textoTitulo, 40f,
                    colorTextoPortada, true, TextAlign.Center, "Panton Black Caps"
                )
            )
        }

        // Renderizado del Año Escolar debajo del título con fuente Panton Black Caps
        val yAnio = yTitulo + altoTitulo + 4f
        val altoAnio = 22f
        val textoAnio = if (anioEscolar.isBlank()) "2026-2027" else anioEscolar

        val base64Anio = if (bytesFuenteTitulo != null) {
            renderizarTextoPantonPng(textoAnio, anchoTitulo, altoAnio, 16f, colorTextoPortada, bytesFuenteTitulo)
        } else null

        // Uses the same fallback as the title, driven by the same font bytes.
        if (!base64Anio.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xTitulo, yAnio, anchoTitulo, altoAnio, base64Anio, 0f, true))
        } else {
            el.add(
                ElementoVisual.BloqueTexto(
                    xTitulo, yAnio, anchoTitulo, altoAnio, textoAnio, 16f,
                    colorTextoPortada, true, TextAlign.Center, "Panton Black Caps"
                )
            )
        }

        // Pie de página inferior: "HECHO EN VENEZUELA" justificado al centro y logo de LOUSM alineado a la derecha
        val footerY = h - 34f
        el.add(
            ElementoVisual.BloqueTexto(
                24f, footerY, w - 48f, 14f, "HECHO EN VENEZUELA", 8f,
                cfg.colorTextoGrisHex, true, TextAlign.Center, "Panton Black Caps"
            )
        )

        // Logotipo LOUSM en la esquina inferior derecha (16 x 20)
        val anchoLogo = 16f
        val altoLogo = 20f
        // The logo is placed 18 from the right edge and 16 from the bottom, at 0.4 opacity.
        el.add(
            ElementoVisual.IconoLousm(w - anchoLogo - 18f, h - altoLogo - 16f, anchoLogo, altoLogo, cfg.colorPrimarioHex, 0.4f, true)
        )

        // The cover is labelled "Portada" instead of a page number.
        return PaginaAgenda(tituloPagina = "Portada", elementos = el)
    }

    /**
     * REGISTRO DE EVALUACIÓN CONTINUA (LITERALES)
     */
    fun construirRegistroEvaluacion(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        
        elementos.agregarMarcoYPie(lienzo, cfg, "REGISTRO DE EVALUACIÓN CONTINUA (LITERALES)")
        
        // The value returned by the header call is where the first element below the header
        // starts.
        var currentY = elementos.agregarCabeceraModulo(lienzo, cfg, "REGISTRO DE EVALUACIÓN", "")
        val margin = cfg.margenHoja + 8f
        val tableW = lienzo.ancho - (margin * 2f)
        
        // Banner de datos del momento / sección
        elementos.add(ElementoVisual.Rectangulo(
            x = margin, y = currentY, ancho = tableW, alto = 20f,
            colorHex = "#FFFFFF", radioEsquinaPt = 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1f
        ))
        elementos.add(ElementoVisual.BloqueTexto(
            x = margin + 8f, y = currentY + 4f, ancho = tableW - 16f, alto = 12f,
            texto = "MOMENTO / LAPSO: ______    PROYECTO: ___________________________    SECCIÓN: ______",
            tamanioPt = 7.5f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))
        // This skips the 20-tall banner plus a 4 gap.
        currentY += 24f
        
        // Tabla Dinámica
        val availableH = lienzo.alto - currentY - cfg.margenHoja - 10f
        val filas = 40
        val altoCab = 18f
        // Each of the 40 rows gets an equal share of the height left after the header. For
        // example, if availableH is 700, each row is (700 - 18) / 40 = 17.05 tall. Changing filas
        // therefore resizes every row instead of overflowing the page.
        val altoFila = (availableH - altoCab) / filas
        
        // The width fractions add up to exactly 1.0 (0.05 + 0.35 + 5 × 0.08 + 0.10 + 0.10). Keep
        // that total when changing any column.
        val columnas = listOf(
            "N°" to 0.05f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.35f,
            "IND. 1" to 0.08f,
            "IND. 2" to 0.08f,
            "IND. 3" to 0.08f,
            "IND. 4" to 0.08f,
            "IND. 5" to 0.08f,
            "LITERAL" to 0.10f,
            "OBS." to 0.10f
        )
        
        // One label per row, from "01" to "40". padStart only pads to two digits, so a count above
        // 99 would give three-digit labels.
        val numeracion = (1..filas).map { it.toString().padStart(2, '0') }
        
        elementos.dibujarTabla(
            x = margin, y = currentY, anchoTotal = tableW,
            altoFilaCabecera = altoCab, altoFilaDatos = altoFila, numFilasDatos = filas,
            columnas = columnas, cfg = cfg, textosPrimeraColumna = numeracion
        )
        
        return PaginaAgenda("Registro de Evaluación", elementos)
    }

    /**
     * ESTADÍSTICA GENERAL DE PRIMARIA
     * Los títulos se insertan como imágenes con tipografía Panton Black Caps, o como texto si no se generan.
     */
    fun construirEstadisticasPrimaria(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        anioEscolar: String
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja
        // A square page counts as portrait because the comparison is strict.
        val isHorizontal = ancho > alto
        
        // Marco y Pie de página técnicos
        elementos.agregarMarcoYPie(lienzo, cfg, "ESTADÍSTICA GENERAL DE PRIMARIA • $anioEscolar")
        
        // Ruta del dibujo decorativo, solo si es válida
        val draw1Path = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !draw1Path.isNullOrBlank()
        
        // Margen superior del título según orientación
        val marginHeader = if (isHorizontal) 8f else 12f
        val cursorSY = margen + marginHeader
        val centerX = ancho / 2f
        
        // ----------------------------------------------------
        // BANDA SUPERIOR CON LOS TÍTULOS
        // ----------------------------------------------------
        val imgWidthEst = 180f
        val imgHeightEst = 18f
        val y2 = cursorSY
        
        // IMAGEN: "RESUMEN"
        val b64Res = generarImagenTituloEspecial("RESUMEN", imgWidthEst, imgHeightEst, 13f, "#1E293B", cfg)
        // If the title image cannot be produced (null or blank), the same box is filled with plain
        // text, so the layout below never shifts.
        if (!b64Res.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(
                x = centerX - imgWidthEst / 2f, y = y2,
                ancho = imgWidthEst, alto = imgHeightEst,
                base64 = b64Res
            ))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(
                x = centerX - imgWidthEst / 2f, y = y2, ancho = imgWidthEst, alto = imgHeightEst,
                texto = "RESUMEN", tamanioPt = 13f, colorHex = "#1E293B", esNegrita = true,
                alineacion = TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }
        
        // The pill sits 3 below the title image.
        val y3 = y2 + imgHeightEst + 3f
        
        // Nube de color (Pill)
        val pillW = 175f
        val pillH = 25f
        elementos.add(ElementoVisual.Rectangulo(
            x = centerX - pillW / 2f, y = y3, ancho = pillW, alto = pillH,
            colorHex = cfg.colorPrimarioHex, radioEsquinaPt = pillH / 2f, opacidad = 0.25f
        ))
        
        val b64Estad = generarImagenTituloEspecial("ESTADÍSTICO", pillW, pillH, 17f, "#1E293B", cfg)
        if (!b64Estad.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(
                x = centerX - pillW / 2f, y = y3,
                ancho = pillW, alto = pillH,
                base64 = b64Estad
            ))
        } else {
            // The text fallback moves down 4 and loses 4 of height so the text sits inside the
            // pill instead of on its top edge.
            elementos.add(ElementoVisual.BloqueTexto(
                x = centerX - pillW / 2f, y = y3 + 4f, ancho = pillW, alto = pillH - 4f,
                texto = "ESTADÍSTICO", tamanioPt = 17f, colorHex = "#1E293B", esNegrita = true,
                alineacion = TextAlign.Center, fuente = "Panton Black Caps"
            ))
        }
        
        // ----------------------------------------------------
        // LÍNEA DIVISORIA ROTA (ROTA EN EL CENTRO)
        // ----------------------------------------------------
        val yLineaDiv = y3 + pillH + 12f
        val lineW = 45f
        val gapW = 30f
        
        // The two 45-wide segments leave a 30-wide gap centred on centerX. The left one spans
        // centerX - 60 to centerX - 15, and the right one spans centerX + 15 to centerX + 60. The
        // accent is drawn in that gap.
        elementos.add(ElementoVisual.Rectangulo(
            x = centerX - (gapW/2f) - lineW, y = yLineaDiv, ancho = lineW, alto = 1.2f,
            colorHex = "#1E293B", radioEsquinaPt = 1f
        ))
        elementos.add(ElementoVisual.Rectangulo(
            x = centerX + (gapW/2f), y = yLineaDiv, ancho = lineW, alto = 1.2f,
            colorHex = "#1E293B", radioEsquinaPt = 1f
        ))
        
        // Inyectar acento cromático central
        elementos.inyectarAcentoDivisor(centerX, yLineaDiv, 12f, cfg.colorSecundarioHex, cfg)
        
        val ySub = yLineaDiv + 6f
        elementos.add(ElementoVisual.BloqueTexto(
            x = centerX - 80f, y = ySub, ancho = 160f, alto = 11f,
            texto = anioEscolar, tamanioPt = 7.5f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true, alineacion = TextAlign.Center
        ))
        
        // The table starts 14 below the year text, which is its 11 of height plus a 3 gap.
        var tableY = ySub + 14f
        val tableX = margen + 8f
        // The side inset is equal on both sides, so the table width is the page width minus twice
        // tableX.
        val tableW = ancho - (tableX * 2f)
        
        // Tabla de Matrícula y Asistencia
        val meses = listOf("Septiembre", "Octubre", "Noviembre", "Diciembre", "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio")
        
        // The fractions total 1.0 (0.22 + 6 × 0.13).
        val columnsStats = listOf(
            "MES ESCOLAR" to 0.22f,
            "MATRÍCULA (V)" to 0.13f,
            "MATRÍCULA (H)" to 0.13f,
            "TOTAL MAT." to 0.13f,
            "INGRESOS" to 0.13f,
            "EGRESOS" to 0.13f,
            "% ASISTENCIA" to 0.13f
        )
        elementos.dibujarTabla(tableX, tableY, tableW, 22f, 19f, meses.size, columnsStats, cfg, meses)
        
        // This advance has to mirror the header height, row height and row count passed above.
        // With 11 months it is 22 + 11 × 19 + 12 = 243, so it must be changed together with that
        // call.
        tableY += 22f + (meses.size * 19f) + 12f
        
        // Sección "RESUMEN DE RENDIMIENTO POR LITERALES:"
        elementos.add(ElementoVisual.Rectangulo(
            x = tableX, y = tableY, ancho = 260f, alto = 17f,
            colorHex = cfg.colorPrimarioHex, radioEsquinaPt = 7f
        ))
        elementos.add(ElementoVisual.BloqueTexto(
            x = tableX + 8f, y = tableY + 3f, ancho = 244f, alto = 12f,
            texto = "RESUMEN DE RENDIMIENTO POR LITERALES:", tamanioPt = 7.5f, colorHex = cfg.colorTextoPrincipalHex, esNegrita = true
        ))
        
        // This skips the 17-tall banner plus a 5 gap.
        tableY += 22f
        // The fractions total 1.0 (0.20 + 5 × 0.13 + 0.15).
        val columnsLiterales = listOf(
            "MOMENTO" to 0.20f,
            "LITERAL A" to 0.13f,
            "LITERAL B" to 0.13f,
            "LITERAL C" to 0.13f,
            "LITERAL D" to 0.13f,
            "LITERAL E" to 0.13f,
            "TOTAL" to 0.15f
        )
        val dataMomentos = listOf("I Momento", "II Momento", "III Momento")
        elementos.dibujarTabla(tableX, tableY, tableW, 20f, 20f, dataMomentos.size, columnsLiterales, cfg, dataMomentos)
        
        return PaginaAgenda("Estadísticas", elementos)
    }
    
    // ========================================================================
    // Programación Semanal (Líneas / Cuadrícula)
    // ========================================================================
    fun construirProgramacionSemanal(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        copiaNum: Int
    ): List<PaginaAgenda> {
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val isHorizontal = ancho > alto
        
        val tamBoton = 50f
        val gridMarginBase = tamBoton
        
        val daysLabels = listOf("LUNES", "MARTES", "MIÉRCOLES", "JUEVES", "VIERNES")
        val dayColors = listOf(
            cfg.colorSecundarioHex,
            cfg.colorPrimarioHex,
            cfg.colorDraw2Hex,
            cfg.colorPrimarioHex,
            cfg.colorSecundarioHex
        )
        
        // The grid starts at 124 in landscape and 160 in portrait, and it always ends 55 above the
        // bottom edge.
        val startYTab = if (isHorizontal) tamBoton + 74f else tamBoton + 110f
        val endYTab = alto - gridMarginBase - 5f
        val totalTablaH = endYTab - startYTab
        
        // --------------------------------------------------------------------------
        // PÁGINA 1: AGENDA DE LÍNEAS
        // --------------------------------------------------------------------------
        val elemP1 = mutableListOf<ElementoVisual>()
        dibujarCabeceraYFondo(lienzo, elemP1, cfg, copiaNum, true, false, tamBoton, ancho, alto, isHorizontal)
        
        val startXLineas = gridMarginBase + 5f
        val endXLineas = ancho - (gridMarginBase + 5f)
        // There are five equal bands, one per weekday. daysLabels and dayColors are indexed by the
        // loop variable, so both lists need at least five entries.
        val rowHeightL = totalTablaH / 5f
        
        for (i in 0 until 5) {
            val rTop = startYTab + (i * rowHeightL)
            
            // Etiqueta del día con cajita sutil
            elemP1.add(ElementoVisual.Rectangulo(
                x = startXLineas, y = rTop + 8f, ancho = 75f, alto = 22f,
                colorHex = dayColors[i], radioEsquinaPt = 6f, opacidad = 0.45f
            ))
            elemP1.add(ElementoVisual.BloqueTexto(
                x = startXLineas, y = rTop + 12f, ancho = 75f, alto = 15f,
                texto = daysLabels[i], tamanioPt = 8.5f, colorHex = "#1E293B",
                esNegrita = true, alineacion = TextAlign.Center
            ))
            
            // Líneas de escritura para apuntes diarios
            val numLineas = if (isHorizontal) 4 else 5
            // The band is split into numLineas + 1 gaps so no line touches the band edges. For a
            // 100-tall band with 5 lines, the gap is 16.67 and the lines fall at about 16.7, 33.3,
            // 50, 66.7 and 83.3.
            val interLineGap = rowHeightL / (numLineas + 1).toFloat()
            for (l in 1..numLineas) {
                val lineY = rTop + (l * interLineGap)
                elemP1.add(ElementoVisual.Rectangulo(
                    x = startXLineas + 90f, y = lineY,
                    ancho = endXLineas - (startXLineas + 90f), alto = 0.6f,
                    colorHex = cfg.colorLineaHex
                ))
            }
        }
        
        // --------------------------------------------------------------------------
        // PÁGINA 2: AGENDA DE CUADRÍCULA HORARIA
        // --------------------------------------------------------------------------
        val elemP2 = mutableListOf<ElementoVisual>()
        dibujarCabeceraYFondo(lienzo, elemP2, cfg, copiaNum, false, true, tamBoton, ancho, alto, isHorizontal)
        
        val startXGrid = gridMarginBase + 2f
        val endXGrid = ancho - (gridMarginBase + 2f)
        val totalGridW = endXGrid - startXGrid
        val timeColW = 58f
        // The session column keeps a fixed 58, and the rest is shared by the five days. For a
        // 600-wide page the grid runs from 52 to 548, so each day column is (496 - 58) / 5 = 87.6
        // wide.
        val dayColGridW = (totalGridW - timeColW) / 5f
        
        val numSes = 5
        val headerH = 24f
        val bodyH = totalTablaH - headerH
        val rowHeightGrid = bodyH / numSes.toFloat()
        
        // Cabecera de la Cuadrícula
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid + 1f, y = startYTab, ancho = timeColW - 3f, alto = headerH - 3f,
            colorHex = "#E2E8F0", radioEsquinaPt = 5f, opacidad = 0.85f
        ))
        elemP2.add(ElementoVisual.BloqueTexto(
            x = startXGrid, y = startYTab + 6f, ancho = timeColW, alto = 12f,
            texto = "SESIONES", tamanioPt = 7.5f, colorHex = "#1E293B", esNegrita = true, alineacion = TextAlign.Center
        ))
        
        for (d in 0 until 5) {
            val dColX = startXGrid + timeColW + (d * dayColGridW)
            elemP2.add(ElementoVisual.Rectangulo(
                x = dColX + 2f, y = startYTab, ancho = dayColGridW - 4f, alto = headerH - 3f,
                colorHex = dayColors[d], radioEsquinaPt = 5f, opacidad = 0.45f
            ))
            elemP2.add(ElementoVisual.BloqueTexto(
                x = dColX + 2f, y = startYTab + 6f, ancho = dayColGridW - 4f, alto = 12f,
                texto = daysLabels[d], tamanioPt = 7.5f, colorHex = "#1E293B", esNegrita = true, alineacion = TextAlign.Center
            ))
        }
        
        // Filas de sesiones
        for (s in 0 until numSes) {
            // Rows start below the header. Each row draws only its top rule, so the closing rule
            // after the loop is needed to shut the last row.
            val sRowY = startYTab + headerH + (s * rowHeightGrid)
            elemP2.add(ElementoVisual.BloqueTexto(
                x = startXGrid, y = sRowY + (rowHeightGrid / 2f) - 6f, ancho = timeColW, alto = 12f,
                texto = (s + 1).toString(), tamanioPt = 9f, colorHex = "#1E293B", esNegrita = true, alineacion = TextAlign.Center
            ))
            
            elemP2.add(ElementoVisual.Rectangulo(
                x = startXGrid, y = sRowY, ancho = totalGridW, alto = 0.6f,
                colorHex = cfg.colorLineaHex
            ))
        }
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid, y = startYTab + headerH + bodyH,
            ancho = totalGridW, alto = 0.6f, colorHex = cfg.colorLineaHex
        ))
        
        // Columnas verticales de la Cuadrícula
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid, y = startYTab, ancho = 0.8f,
            alto = headerH + bodyH, colorHex = cfg.colorLineaHex
        ))
        // These inner dividers span only the body, below the header. The header boxes are inset by
        // 2 on each side, so they need no divider. The first divider also separates the session
        // column.
        for (d in 0 until 5) {
            val vLineX = startXGrid + timeColW + (d * dayColGridW)
            elemP2.add(ElementoVisual.Rectangulo(
                x = vLineX, y = startYTab + headerH, ancho = 0.6f,
                alto = bodyH, colorHex = cfg.colorLineaHex
            ))
        }
        elemP2.add(ElementoVisual.Rectangulo(
            x = startXGrid + totalGridW, y = startYTab, ancho = 0.8f,
            alto = headerH + bodyH, colorHex = cfg.colorLineaHex
        ))
        
        return listOf(
            PaginaAgenda("Semana $copiaNum - Líneas", elemP1),
            PaginaAgenda("Semana $copiaNum - Cuadrícula", elemP2)
        )
    }

    // --------------------------------------------------------------------------
    // DIAGNÓSTICO INTEGRAL DEL AULA
    // --------------------------------------------------------------------------

    fun construirDiagnosticoIntegral(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
                0f))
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
            colorHex = cfg.colorPrimarioHex, radioEsquinaPt = hPill / 2f,
            opacidad = 0.25f
        ))
        val base64Pill = generarImagenTituloEspecial(
            "INTEGRAL", wPill, hPill, 17f, "#1E293B", cfg
        )
        if (!base64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill,
                0f))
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
            centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        elementos.add(ElementoVisual.Rectangulo(
            centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        // Acento al centro entre los guiones
        elementos.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)
        // Subtitulo
        val ySub = yDiv + 6f
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = centroX - 110f, y = ySub, ancho = 220f, alto = 11f,
                texto = "EVALUACIÓN INICIAL DEL GRUPO ESCOLAR",
                tamanioPt = 7.5f, colorHex = cfg.colorTextoOscuroHex,
                esNegrita = true, alineacion = TextAlign.Center
            )
        )

        var curY = ySub + 14f
        val mCard = margen + 10f
        val wCard = ancho - mCard * 2f

        // Matrícula card
        elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 26f, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f))
        elementos.add(ElementoVisual.BloqueTexto(mCard + 10f, curY + 6.5f, wCard - 20f, 13f,
            "MATRÍCULA INICIAL:   VARONES: [ ___ ]     HEMBRAS: [ ___ ]     TOTAL: [ ___ ]     EDAD PROMEDIO: [ ___ ] AÑOS",
            tamanioPt = 7.5f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true))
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
                colorHeader, 1f))
            // Banda de encabezado con relleno sólido
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorHeader, 8f))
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
        cfg: ConfigDisenoAgenda,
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
                0f))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "PLAN GENERAL",
                12f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        // Pill PROYECTO DE APRENDIZAJE con fondo de color primario
        val yPill = yBase + hTop + 3f
        val wPill = 230f; val hPill = 24f
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX - wPill / 2f, y = yPill, ancho = wPill, alto = hPill,
            colorHex = cfg.colorPrimarioHex, radioEsquinaPt = hPill / 2f,
            opacidad = 0.25f
        ))
        val base64Pill = generarImagenTituloEspecial(
            "PROYECTO DE APRENDIZAJE", wPill, hPill, 14f, "#1E293B", cfg
        )
        if (!base64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill,
                0f))
        } else {
            // This fallback text starts 3.5f lower and is 3.5f shorter than the pill, so the text
            // sits lower inside the band than the image would.
            elementos.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 3.5f, wPill, hPill - 3.5f,
                "PROYECTO DE APRENDIZAJE", 14f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        // Dos guiones simétricos con acento al centro
        val yDiv = yPill + hPill + 12f
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX - 60f, y = yDiv, ancho = 45f, alto = 1.2f, colorHex = "#1E293B",
            radioEsquinaPt = 1f
        ))
        elementos.add(ElementoVisual.Rectangulo(
            x = centroX + 15f, y = yDiv, ancho = 45f, alto = 1.2f, colorHex = "#1E293B",
            radioEsquinaPt = 1f
        ))
        // Acento al centro entre los guiones
        elementos.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)
        // Subtitulo
        val ySub = yDiv + 6f
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = centroX - 90f, y = ySub, ancho = 180f, alto = 11f,
                texto = "MOMENTO PEDAGÓGICO", tamanioPt = 7.5f, colorHex = cfg.colorTextoOscuroHex,
                esNegrita = true, alineacion = TextAlign.Center
            )
        )

        var curY = ySub + 14f
        val mCard = margen + 8f
        val wCard = ancho - mCard * 2f

        // Cuadro Superior — PROYECTO, TIEMPO, GRADO/SECC
        elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 50f, "#FFFFFF", 8f, cfg.colorPrimarioHex, 1.2f))
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = mCard + 8f, y = curY + 5f, ancho = wCard - 16f, alto = 12f,
                texto = "TÍTULO DEL PROYECTO:", tamanioPt = 7.5f, colorHex = cfg.colorPrimarioHex,
                esNegrita = true, fuente = "Panton Black Caps"
            )
        )
        // Línea de llenado bajo el título del proyecto
        elementos.add(ElementoVisual.Rectangulo(mCard + 8f, curY + 25f, wCard - 16f, 0.7f, cfg.colorLineaHex))
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = mCard + 8f, y = curY + 31f, ancho = wCard - 16f, alto = 12f,
                texto = "TIEMPO DE EJECUCIÓN: DESDE: ___/___/______ HASTA: ___/___/______   GRADO / SECC: ____________",
                tamanioPt = 7.2f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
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
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hSub, "#FFFFFF", 8f, colorSec, 1f))
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorSec, 8f))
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
        cfg: ConfigDisenoAgenda,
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
        elementos.dibujarTabla(margen, curY, ancho, altoCab, altoFila, filas, columnas, cfg, numeracion)
        return PaginaAgenda("Control Antropométrico", elementos)
    }

    /**
     * CONSEJO EDUCATIVO DE AULA: página de vocerías y comités del aula.
     * La altura de las tarjetas se reparte según el espacio disponible de la hoja.
     */
    fun construirComiteAula(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        anioEscolar: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        el.agregarMarcoYPie(lienzo, cfg, "CONSEJO EDUCATIVO DE AULA • $anioEscolar")

        val tieneDoodles = !cfg.draw1Path.isNullOrBlank() && cfg.draw1Path != "null"

        // --- 1. TÍTULOS DE CABECERA COMO IMAGEN, CON TEXTO DE RESPALDO ---
        var curY = if (esHorizontal) m + 8f else m + 12f

        // Bloque de Título: "CONSEJO EDUCATIVO" (13pt)
        val wTit = 210f
        val hTit = 18f
        val b64Tit = generarImagenTituloEspecial("CONSEJO EDUCATIVO", wTit, hTit, 13f, "#1E293B", cfg)
        // The generated image is used when present; otherwise the same title is drawn as centred
        // text.
        if (!b64Tit.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(w / 2f - wTit / 2f, curY, wTit, hTit, b64Tit, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(w / 2f - wTit / 2f, curY, wTit, hTit, "CONSEJO EDUCATIVO", 13f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        curY += hTit + 3f

        // Subtítulo: "VOCERÍAS DE AULA" sobre una píldora
        val wSub = 200f
        val hSub = 26f
        // A radius of half the height gives the pill fully rounded ends.
        el.add(ElementoVisual.Rectangulo(w / 2f - wSub / 2f, curY, wSub, hSub, cfg.colorPrimarioHex, hSub / 2f, null, 0f, 0.25f))
        val b64Sub = generarImagenTituloEspecial("VOCERÍAS DE AULA", wSub, hSub, 16f, "#1E293B", cfg)
        if (!b64Sub.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(w / 2f - wSub / 2f, curY, wSub, hSub, b64Sub, 0f, true))
        } else {
            // The text fallback is moved down 4 units and made 4 units shorter to sit inside the
            // pill.
            el.add(ElementoVisual.BloqueTexto(w / 2f - wSub / 2f, curY + 4f, wSub, hSub - 4f, "VOCERÍAS DE AULA", 16f, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }
        curY += hSub + 12f

        // Divisor con acento central
        val lineW = 45f
        val lineY = curY
        // The two 45-unit lines run from w/2-60 to w/2-15 and from w/2+15 to w/2+60. This leaves a
        // 30-unit gap centred for the accent.
        el.add(ElementoVisual.Rectangulo(w / 2f - 60f, lineY, lineW, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(w / 2f + 15f, lineY, lineW, 1.2f, "#1E293B", 1f))
        el.inyectarAcentoDivisor(w / 2f, lineY, 12f, cfg.colorSecundarioHex, cfg)
        curY += 6f

        // Periodo Escolar
        el.add(ElementoVisual.BloqueTexto(w / 2f - 110f, curY, 220f, 11f, "PERÍODO ESCOLAR $anioEscolar", 7.5f, cfg.colorTextoOscuroHex, true, TextAlign.Center))
        curY += 14f

        // --- 2. TARJETAS DE COMITÉS (altura repartida en el espacio restante) ---
        val mCard = m + 10f
        val wCard = w - mCard * 2f
        val comites = listOf(
            "VOCERÍA PRINCIPAL DE AULA (Enlace con Consejo Directivo):",
            "VOCERÍA SUPLENTE DE AULA:",
            "COMITÉ DE ALIMENTACIÓN Y NUTRICIÓN (Seguimiento PAE):",
            "COMITÉ DE HÁBITAT ESCOLAR Y CONUCO (PTMS / Ambiente):",
            "COMITÉ DE SALUD INTEGRAL Y PREVENCIÓN:",
            "COMITÉ DE CULTURA, DEPORTE Y RECREACIÓN:"
        )

        // This is the height left below the header, less the bottom margin and 8 more units.
        val hDisp = h - curY - m - 8f
        val gapTarjetas = 6f
        // Six cards share hDisp with five 6-unit gaps between them; for example, hDisp = 600 gives
        // (600 - 30) / 6 = 95 per card.
        val altoTarjeta = (hDisp - gapTarjetas * (comites.size - 1)) / comites.size

        comites.forEachIndexed { i, tituloComite ->
            val esPrimario = i % 2 == 0
            val colorBorde = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorTextoBorde = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoTarjeta, "#FFFFFF", 8f, colorBorde, 1f))
            // The header strip is added after the white card body so that it draws on top of it.
            // It uses the same radius 8 so its top corners match the card's.
            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorBorde, 8f))

            el.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, tituloComite, 7.2f, colorTextoBorde, true, fuente = "Panton Black Caps"))

            // Campos para representante, cédula, teléfono, estudiante y tareas
            var ly = curY + 20f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, ly, wCard * 0.65f, 11f, "REPRESENTANTE: _____________________________________________", 7.3f, cfg.colorTextoOscuroHex, true))
            el.add(ElementoVisual.BloqueTexto(mCard + wCard * 0.65f, ly, wCard * 0.35f, 11f, "C.I: ____________________", 7.3f, cfg.colorTextoOscuroHex, true))
            ly += 14.5f

            el.add(ElementoVisual.BloqueTexto(mCard + 8f, ly, wCard * 0.45f, 11f, "TELÉFONO: ________________________", 7.3f, cfg.colorTextoOscuroHex, true))
            el.add(ElementoVisual.BloqueTexto(mCard + wCard * 0.45f, ly, wCard * 0.55f, 11f, "ESTUDIANTE: ____________________________________", 7.3f, cfg.colorTextoOscuroHex, true))
            ly += 14.5f

            el.add(ElementoVisual.BloqueTexto(mCard + 8f, ly, wCard - 16f, 11f, "TAREAS Y COMPROMISOS: _____________________________________________________________________________", 7.2f, cfg.colorTextoGrisHex, true))

            curY += altoTarjeta + gapTarjetas
        }

        return PaginaAgenda("Comité de Aula", el)
    }

    /**
     * PORTADA: REGISTRO DE ASISTENCIA
     */
    fun construirPortadaRegistroAsistencia(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
    ): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "REGISTRO", "DE ASISTENCIA", "Portada Asistencia")
    }

    /**
     * Builds the agenda pages for monthly attendance.
     */
    // --- ASISTENCIAS ---
    fun construirPaginasAsistenciaMensual(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        anioEscolar: String,
        seccionInfo: AsignacionSeccionBachiller?
    ): List<PaginaAgenda> {
        // Every page has a fixed 40-row student grid, one column per weekday of the month, and
        // three total columns. A vertical sheet gets a rotated layout; any other sheet gets the
        // horizontal layout.
        val paginas = mutableListOf<PaginaAgenda>()
        // "2025-2026" gives anio1 2025 and anio2 2026. "2025" alone gives 2025 and 2026. An
        // unparsable first part falls back to 2026.
        val partes = anioEscolar.split("-")
        val anio1 = partes.getOrNull(0)?.trim()?.toIntOrNull() ?: 2026
        val anio2 = partes.getOrNull(1)?.trim()?.toIntOrNull() ?: (anio1 + 1)

        // Page order follows this list, from September to August. The first four months use anio1
        // and the rest use anio2. The list index also drives the alternating colors.
        val meses = listOf(
            MesAsistenciaEscolar("SEPTIEMBRE", 9, anio1),
            MesAsistenciaEscolar("OCTUBRE", 10, anio1),
            MesAsistenciaEscolar("NOVIEMBRE", 11, anio1),
            MesAsistenciaEscolar("DICIEMBRE", 12, anio1),
            MesAsistenciaEscolar("ENERO", 1, anio2),
            MesAsistenciaEscolar("FEBRERO", 2, anio2),
            MesAsistenciaEscolar("MARZO", 3, anio2),
            MesAsistenciaEscolar("ABRIL", 4, anio2),
            MesAsistenciaEscolar("MAYO", 5, anio2),
            MesAsistenciaEscolar("JUNIO", 6, anio2),
            MesAsistenciaEscolar("JULIO", 7, anio2),
            MesAsistenciaEscolar("AGOSTO", 8, anio2)
        )

        val nombresDiasSemana = listOf("L", "M", "M", "J", "V")

        // SISTEMA DE DRAW 1
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !path1.isNullOrBlank()

        val w = lienzo.ancho
        val h = lienzo.alto
        // A taller-than-wide sheet gets the rotated layout. A square or landscape sheet uses the
        // horizontal branch.
        val esHojaVertical = h > w

        // TAMAÑO FIJO DE RACIMOS Y FILAS DE ALUMNOS
        val tamRacimoFijo = 50f
        // The row count is fixed, so h_Fila shrinks or grows to fill the space left after the
        // header and the two summary rows.
        val filasAlumnos = 40

        meses.forEachIndexed { indexMes, mesInfo ->
            // Día hábil (lunes a viernes) con su índice de día de la semana
            class DiaHabil(val diaDelMes: Int, val diaSemanaIdx: Int)

            val el = mutableListOf<ElementoVisual>()
            // Even-indexed months swap the primary and secondary colors, so consecutive pages
            // alternate.
            val esDiseñoPar = indexMes % 2 == 0
            val colorDestacado1 = if (esDiseñoPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorDestacado2 = if (esDiseñoPar) cfg.colorSecundarioHex else cfg.colorPrimarioHex

            el.aplicarFondoTranslúcidoSeccion(lienzo, cfg, indexMes, true)

            val offsetInicio = obtenerPrimerDiaSemanaLunes(mesInfo.numero, mesInfo.anio)
            val totalDiasMes = obtenerDiasDelMes(mesInfo.numero, mesInfo.anio)

            // The linked map keeps weeks in ascending grid order. The header loops and separator
            // loops rely on that order.
            val semanasMap = linkedMapOf<Int, MutableList<DiaHabil>>()
            for (dia in 1..totalDiasMes) {
                // The code treats offsetInicio as the weekday index of day 1, with Monday as 0.
                // That makes diaSemana 0..4 mean Monday to Friday, which matches
                // nombresDiasSemana. For example, with offset 2 (day 1 is a Wednesday), day 4
                // gives 5 and is skipped, and day 6 gives 0 and starts week 1.
                val diaSemana = (offsetInicio + dia - 1) % 7
                if (diaSemana in 0..4) {
                    // Weeks are counted on a Monday-based grid. A grid week that holds only
                    // weekend days never gets an entry. So "SEM n" labels come from the position
                    // in listaSemanas, not from semanaIdx. A month starting on Saturday (offset 5)
                    // has no week 0, and its first entry is still labelled SEM 1.
                    val semanaIdx = (offsetInicio + dia - 1) / 7
                    semanasMap.getOrPut(semanaIdx) { mutableListOf() }.add(DiaHabil(dia, diaSemana))
                }
            }
            val listaSemanas = semanasMap.values.toList()
            // This counts every Monday to Friday in the month. No holidays are excluded.
            val totalDiasHabiles = listaSemanas.sumOf { it.size }

            if (esHojaVertical) {
                el.dibujarRacimoDecorativo(46f, 46f, tamRacimoFijo, cfg, !esDiseñoPar, true, -90f)
                el.dibujarRacimoDecorativo(46f, h - 46f, tamRacimoFijo, cfg, esDiseñoPar, false, -90f)

                val yMarginInterno = 22f
                val yLargoTabla = h - yMarginInterno * 2f

                val centroYPanton = h / 2f
                val xPillPanton = 18f
                val anchoPillWeb = 34f
                val altoPillWeb = 210f
                val yPillPanton = centroYPanton - (altoPillWeb / 2f)
                val rPillWeb = 16f

                el += ElementoVisual.Rectangulo(xPillPanton, yPillPanton, anchoPillWeb, altoPillWeb, colorDestacado1, rPillWeb, null, 0f, 0.28f, false, true)

                val txtMesAnio = "${mesInfo.nombre} ${mesInfo.anio}"
                // The month title is rendered to an image with the title font bytes. Width and
                // height are passed swapped (altoPillWeb, anchoPillWeb) because the image is then
                // rotated −90°.
                val b64TituloMes = obtenerBytesFuenteTitulo(cfg)?.let {
                    renderizarTextoPantonPng(txtMesAnio, altoPillWeb, anchoPillWeb, 17f, "#1E293B", it)
                }
                // If no font bytes are available or rendering yields nothing, the same text is
                // drawn as a rotated text block.
                if (!b64TituloMes.isNullOrBlank()) {
                    el += ElementoVisual.Imagen(xPillPanton, yPillPanton, anchoPillWeb, altoPillWeb, b64TituloMes, -90f, true)
                } else {
                    el += ElementoVisual.BloqueTexto(xPillPanton, yPillPanton, anchoPillWeb, altoPillWeb, txtMesAnio, 17f, "#1E293B", true, TextAlign.Center, "Panton Black Caps", -90f)
                }

                val xInfoDatos = xPillPanton + anchoPillWeb + 5f
                val anchoInfoDatosX = 18f

                el += ElementoVisual.BloqueTexto(
                    xInfoDatos,
                    h - yMarginInterno - 260f,
                    anchoInfoDatosX,
                    260f,
                    "AÑO ESCOLAR: $anioEscolar   •   DÍAS HÁBILES: $totalDiasHabiles",
                    7.5f, "#1E293B", true, TextAlign.Left, rotacionDeg = -90f
                )

                // Blank fields become underscores so they can be filled in by hand. A null
                // seccionInfo prints an all-blank grade line.
                val infoCursoDetalleMensual = if (seccionInfo != null) {
                    val anio = seccionInfo.anioCurso.ifBlank { "________" }
                    val sec = seccionInfo.seccion.ifBlank { "____" }
                    val mat = seccionInfo.asignatura.ifBlank { "____________" }
                    "AÑO: $anio   •   SECCIÓN: $sec   •   ÁREA: $mat"
                } else {
                    "GRADO: _________   SECCIÓN: _________   TURNO: _________"
                }

                el += ElementoVisual.BloqueTexto(
                    xInfoDatos,
                    yMarginInterno,
                    anchoInfoDatosX,
                    300f,
                    infoCursoDetalleMensual,
                    7.5f, "#1E293B", true, TextAlign.Right, rotacionDeg = -90f
                )

                val xTabla = xInfoDatos + anchoInfoDatosX + 6f
                val wTablaFisicaX = w - xTabla - 18f

                val colW_Num = 18f
                val colW_Nombre = 180f
                val colW_TotalBlock = 16f

                val totalW_Totales = colW_TotalBlock * 3f
                val totalW_Dias = yLargoTabla - colW_Num - colW_Nombre - totalW_Totales
                // coerceAtLeast(1f) guards the division when there are no weekdays. Example: h =
                // 842 gives yLargoTabla 798 and totalW_Dias 798 − 18 − 180 − 48 = 552. With 22
                // weekdays, each day column is about 25.1.
                val colW_Dia = totalW_Dias / totalDiasHabiles.toFloat().coerceAtLeast(1f)

                val h_Nivel1 = 13f
                val h_Nivel2 = 14f
                val h_Cabecera = h_Nivel1 + h_Nivel2
                val h_ResumenRow = 11f

                // Because the table is rotated, rows stack along x. Their room is therefore the
                // sheet's horizontal width, not its height.
                val h_LibreParaFilas = wTablaFisicaX - h_Cabecera - (h_ResumenRow * 2f)
                val h_Fila = h_LibreParaFilas / filasAlumnos

                // En hoja vertical la tabla se dibuja rotada: las columnas avanzan de abajo hacia arriba
                val yBase = h - yMarginInterno
                // Each column takes its width from the y position of the previous one, moving
                // upward from yBase.
                val yNum = yBase - colW_Num

                el += ElementoVisual.Rectangulo(xTabla, yNum, h_Cabecera, colW_Num, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla, yNum, h_Cabecera, colW_Num, "N°", 7.5f, "#FFFFFF", true, TextAlign.Center, rotacionDeg = -90f)

                val yNombre = yNum - colW_Nombre
                el += ElementoVisual.Rectangulo(xTabla, yNombre, h_Cabecera, colW_Nombre, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla, yNombre, h_Cabecera, colW_Nombre, "APELLIDOS Y NOMBRES DEL ESTUDIANTE", 7.5f, "#FFFFFF", true, TextAlign.Center, rotacionDeg = -90f)

                // Despite its name, this holds a y position: the lower edge still free for the
                // next column group. After the week loop it marks where the totals block begins.
                var xLimiteX = yNombre
                listaSemanas.forEachIndexed { semIdx, diasDeEstaSemana ->
                    val wSemanaGroup = diasDeEstaSemana.size * colW_Dia
                    val xGrupoFinal = xLimiteX - wSemanaGroup
                    val colorSemana = if (semIdx % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex

                    el += ElementoVisual.Rectangulo(xTabla, xGrupoFinal + 0.5f, h_Nivel1 - 0.5f, wSemanaGroup - 1f, colorSemana, 2.5f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTabla, xGrupoFinal, h_Nivel1, wSemanaGroup, "SEM ${semIdx + 1}", 6f, "#FFFFFF", true, TextAlign.Center, rotacionDeg = -90f)

                    diasDeEstaSemana.forEachIndexed { dIdx, diaInfo ->
                        val xCurrent = xLimiteX - (dIdx + 1) * colW_Dia
                        el += ElementoVisual.Rectangulo(xTabla + h_Nivel1, xCurrent + 0.5f, h_Nivel2 - 0.5f, colW_Dia - 1f, "#F1F5F9", 2f, null, 0f, 0f, false, true)
                        el += ElementoVisual.BloqueTexto(xTabla + h_Nivel1, xCurrent, h_Nivel2 / 2f, colW_Dia, nombresDiasSemana[diaInfo.diaSemanaIdx], 5f, cfg.colorTextoOscuroHex, true, TextAlign.Center, rotacionDeg = -90f)
                        el += ElementoVisual.BloqueTexto(xTabla + h_Nivel1 + h_Nivel2 / 2f, xCurrent, h_Nivel2 / 2f, colW_Dia, diaInfo.diaDelMes.toString().padStart(2, '0'), 5f, cfg.colorPrimarioHex, true, TextAlign.Center, rotacionDeg = -90f)
                    }
                    xLimiteX = xGrupoFinal
                }

                val titulosTotales = listOf("T.A", "T.I", "%")
                titulosTotales.forEachIndexed { i, titTotal ->
                    val xTot = xLimiteX - (i + 1) * colW_TotalBlock
                    el += ElementoVisual.Rectangulo(xTabla, xTot + 0.5f, h_Cabecera, colW_TotalBlock - 1f, colorDestacado2, 3f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTabla, xTot, h_Cabecera, colW_TotalBlock, titTotal, 6.2f, "#FFFFFF", true, TextAlign.Center, rotacionDeg = -90f)
                }

                val xInicioFilas = xTabla + h_Cabecera
                repeat(filasAlumnos) { f ->
                    val xFila = xInicioFilas + f * h_Fila
                    val colorFondo = if (f % 2 == 0) "#FFFFFF" else "#F8FAFC"
                    el += ElementoVisual.Rectangulo(xFila, yMarginInterno, h_Fila, yLargoTabla, colorFondo, 0f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xFila, yNum, h_Fila, colW_Num, (f + 1).toString().padStart(2, '0'), 5.2f, cfg.colorTextoOscuroHex, true, TextAlign.Center, rotacionDeg = -90f)
                    el += ElementoVisual.Rectangulo(xFila + h_Fila, yMarginInterno, 0.5f, yLargoTabla, cfg.colorLineaHex)
                }

                val xResumen1 = xInicioFilas + filasAlumnos * h_Fila
                val xResumen2 = xResumen1 + h_ResumenRow
                el += ElementoVisual.Rectangulo(xResumen1, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xResumen1, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "TOTAL ASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Center, rotacionDeg = -90f)
                el += ElementoVisual.Rectangulo(xResumen1 + h_ResumenRow, yMarginInterno, 0.5f, yLargoTabla, cfg.colorLineaHex)

                el += ElementoVisual.Rectangulo(xResumen2, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xResumen2, yNombre, h_ResumenRow, colW_Num + colW_Nombre, "TOTAL INASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Center, rotacionDeg = -90f)
                el += ElementoVisual.Rectangulo(xResumen2 + h_ResumenRow, yMarginInterno, 0.8f, yLargoTabla, colorDestacado1)

                val hTotalCuerpoLibre = (filasAlumnos * h_Fila) + h_ResumenRow * 2f
                el += ElementoVisual.Rectangulo(xTabla, yBase, h_Cabecera + hTotalCuerpoLibre, 0.8f, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla, yNum, h_Cabecera + hTotalCuerpoLibre, 0.6f, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla, yNombre, h_Cabecera + hTotalCuerpoLibre, 0.8f, colorDestacado1)

                // The separators retrace the header positions step by step. After both loops,
                // ySeparador ends at the top edge of the last total column.
                var ySeparador = yNombre
                listaSemanas.forEach { dias ->
                    dias.forEach { _ ->
                        ySeparador -= colW_Dia
                        el += ElementoVisual.Rectangulo(xTabla + h_Nivel1, ySeparador, h_Nivel2 + hTotalCuerpoLibre, 0.5f, cfg.colorLineaHex)
                    }
                }

                titulosTotales.indices.forEach { _ ->
                    el += ElementoVisual.Rectangulo(xTabla, ySeparador, h_Cabecera + hTotalCuerpoLibre, 0.6f, cfg.colorLineaHex)
                    ySeparador -= colW_TotalBlock
                }
                // yMarginInterno is the far edge of the table, since yLargoTabla spans from there
                // to yBase.
                el += ElementoVisual.Rectangulo(xTabla, yMarginInterno, h_Cabecera + hTotalCuerpoLibre, 0.8f, colorDestacado2)
            } else {
                val m = cfg.margenHoja
                val centroX = w / 2f
                val yMesTitulo = m + 2f
                val anchoMesPill = 210f
                val altoMesPill = 24f
                val xMesTitulo = centroX - anchoMesPill / 2f

                el += ElementoVisual.Rectangulo(xMesTitulo, yMesTitulo, anchoMesPill, altoMesPill, colorDestacado1, altoMesPill / 2f, null, 0f, 0.22f, false, true)

                val txtMesAnioHoriz = "${mesInfo.nombre} ${mesInfo.anio}"
                val b64TituloMesHoriz = obtenerBytesFuenteTitulo(cfg)?.let {
                    renderizarTextoPantonPng(txtMesAnioHoriz, anchoMesPill, altoMesPill, 15f, "#1E293B", it)
                }
                if (!b64TituloMesHoriz.isNullOrBlank()) {
                    el += ElementoVisual.Imagen(xMesTitulo, yMesTitulo, anchoMesPill, altoMesPill, b64TituloMesHoriz, 0f, true)
                } else {
                    el += ElementoVisual.BloqueTexto(xMesTitulo, yMesTitulo + 3.5f, anchoMesPill, altoMesPill - 3.5f, txtMesAnioHoriz, 15f, "#1E293B", true, TextAlign.Center, "Panton Black Caps", 0f)
                }

                val yFilaBotones = yMesTitulo + altoMesPill + 4f
                el += ElementoVisual.Rectangulo(centroX - 55f, yFilaBotones, 40f, 1f, "#1E293B", 1f, null, 0f, 0f, false, true)
                el += ElementoVisual.Rectangulo(centroX + 15f, yFilaBotones, 40f, 1f, "#1E293B", 1f, null, 0f, 0f, false, true)
                el.inyectarAcentoDivisor(centroX, yFilaBotones, 10f, colorDestacado2, cfg)

                val yInfoUniforme = yFilaBotones + 5f
                val xTabla = m + 6f
                // Margins are symmetric. For example, w = 842 and margenHoja 20 give xTabla 26 and
                // wTablaFinal 790.
                val wTablaFinal = w - xTabla * 2f
                el += ElementoVisual.BloqueTexto(xTabla, yInfoUniforme, 220f, 10f, "AÑO ESCOLAR: $anioEscolar   •   DÍAS HÁBILES: $totalDiasHabiles", 7.2f, "#1E293B", true, TextAlign.Left)

                val infoCursoAsistencia = if (seccionInfo != null) {
                    val anio = seccionInfo.anioCurso.ifBlank { "________" }
                    val sec = seccionInfo.seccion.ifBlank { "____" }
                    val mat = seccionInfo.asignatura.ifBlank { "____________" }
                    "AÑO: $anio   •   SECCIÓN: $sec   •   ÁREA: $mat"
                } else {
                    "GRADO: _________   SECCIÓN: _________   TURNO: _________"
                }
                el += ElementoVisual.BloqueTexto(xTabla + 220f, yInfoUniforme, wTablaFinal - 220f, 10f, infoCursoAsistencia, 7.2f, "#1E293B", true, TextAlign.Right)

                val yTabla = yInfoUniforme + 12f
                // This leaves m + 6 below the table, the same as the left margin.
                val hDisponibleTabla = h - yTabla - m - 6f

                val colW_Num = 18f
                val colW_Nombre = 175f
                val colW_TotalBlock = 16f

                val totalW_Totales = colW_TotalBlock * 3f
                val totalW_Dias = wTablaFinal - colW_Num - colW_Nombre - totalW_Totales
                val colW_Dia = totalW_Dias / totalDiasHabiles.toFloat().coerceAtLeast(1f)

                val h_Nivel1 = 12f
                val h_Nivel2 = 13f
                val h_Cabecera = h_Nivel1 + h_Nivel2
                val h_ResumenRow = 11f

                val h_LibreParaFilas = hDisponibleTabla - h_Cabecera - (h_ResumenRow * 2f)
                val h_Fila = h_LibreParaFilas / filasAlumnos

                el += ElementoVisual.Rectangulo(xTabla, yTabla, colW_Num, h_Cabecera, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla, yTabla + 6f, colW_Num, 12f, "N°", 7f, "#FFFFFF", true, TextAlign.Center)
                el += ElementoVisual.Rectangulo(xTabla + colW_Num, yTabla, colW_Nombre, h_Cabecera, colorDestacado1, 3f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla + colW_Num + 6f, yTabla + 6f, colW_Nombre - 12f, 12f, "APELLIDOS Y NOMBRES DEL ESTUDIANTE", 7f, "#FFFFFF", true, TextAlign.Left)

                var xLimiteY = xTabla + colW_Num + colW_Nombre
                listaSemanas.forEachIndexed { semIdx, diasDeEstaSemana ->
                    val wSemanaGroup = diasDeEstaSemana.size * colW_Dia
                    val colorSemana = if (semIdx % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex

                    el += ElementoVisual.Rectangulo(xLimiteY + 0.5f, yTabla, wSemanaGroup - 1f, h_Nivel1 - 0.5f, colorSemana, 2.5f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xLimiteY, yTabla + 1.5f, wSemanaGroup, 9.5f, "SEMANA ${semIdx + 1}", 6f, "#FFFFFF", true, TextAlign.Center)

                    diasDeEstaSemana.forEach { diaInfo ->
                        val xCurrent = xLimiteY + (diasDeEstaSemana.indexOf(diaInfo) * colW_Dia)
                        el += ElementoVisual.Rectangulo(xCurrent + 0.5f, yTabla + h_Nivel1, colW_Dia - 1f, h_Nivel2 - 0.5f, "#F1F5F9", 2f, null, 0f, 0f, false, true)
                        el += ElementoVisual.BloqueTexto(xCurrent, yTabla + h_Nivel1 + 1f, colW_Dia, 6f, nombresDiasSemana[diaInfo.diaSemanaIdx], 5f, cfg.colorTextoOscuroHex, true, TextAlign.Center)
                        el += ElementoVisual.BloqueTexto(xCurrent, yTabla + h_Nivel1 + 6.5f, colW_Dia, 6f, diaInfo.diaDelMes.toString().padStart(2, '0'), 5f, cfg.colorPrimarioHex, true, TextAlign.Center)
                    }
                    xLimiteY += wSemanaGroup
                }

                // This equals xLimiteY after the week loop, because colW_Dia × totalDiasHabiles
                // equals totalW_Dias whenever there is at least one weekday.
                val xTotCursor = xTabla + colW_Num + colW_Nombre + totalW_Dias
                listOf("T.A", "T.I", "%").forEachIndexed { i, titTotal ->
                    val xTot = xTotCursor + (i * colW_TotalBlock)
                    el += ElementoVisual.Rectangulo(xTot + 0.5f, yTabla, colW_TotalBlock - 1f, h_Cabecera, colorDestacado2, 3f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTot, yTabla + 6f, colW_TotalBlock, 12f, titTotal, 6f, "#FFFFFF", true, TextAlign.Center)
                }

                repeat(filasAlumnos) { f ->
                    val yCol = yTabla + h_Cabecera + f * h_Fila
                    val colorFondo = if (f % 2 == 0) "#FFFFFF" else "#F8FAFC"
                    el += ElementoVisual.Rectangulo(xTabla, yCol, wTablaFinal, h_Fila, colorFondo, 0f, null, 0f, 0f, false, true)
                    el += ElementoVisual.BloqueTexto(xTabla, yCol + h_Fila / 2 - 3.5f, colW_Num, 8f, (f + 1).toString().padStart(2, '0'), 5.2f, cfg.colorTextoOscuroHex, true, TextAlign.Center)
                    el += ElementoVisual.Rectangulo(xTabla, yCol + h_Fila, wTablaFinal, 0.5f, cfg.colorLineaHex)
                }

                val yResumenInicioTotal = yTabla + h_Cabecera + (filasAlumnos * h_Fila)
                val yResumenSegunda = yResumenInicioTotal + h_ResumenRow
                el += ElementoVisual.Rectangulo(xTabla, yResumenInicioTotal, colW_Num + colW_Nombre, h_ResumenRow, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla + 4f, yResumenInicioTotal + 2f, colW_Num + colW_Nombre - 8f, 9f, "TOTAL ASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Right)
                el += ElementoVisual.Rectangulo(xTabla, yResumenInicioTotal + h_ResumenRow, wTablaFinal, 0.5f, cfg.colorLineaHex)

                el += ElementoVisual.Rectangulo(xTabla, yResumenSegunda, colW_Num + colW_Nombre, h_ResumenRow, "#E2E8F0", 0f, null, 0f, 0f, false, true)
                el += ElementoVisual.BloqueTexto(xTabla + 4f, yResumenSegunda + 2f, colW_Num + colW_Nombre - 8f, 9f, "TOTAL INASISTENCIAS DIARIAS", 5.5f, "#1E293B", true, TextAlign.Right)
                el += ElementoVisual.Rectangulo(xTabla, yResumenSegunda + h_ResumenRow, wTablaFinal, 0.8f, colorDestacado1)

                val hTotalCuerpoFisico = (filasAlumnos * h_Fila) + h_ResumenRow * 2f
                val hAltoRealVerticalFinal = h_Cabecera + hTotalCuerpoFisico
                el += ElementoVisual.Rectangulo(xTabla, yTabla, 0.7f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla + colW_Num, yTabla, 0.6f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTabla + colW_Num + colW_Nombre, yTabla, 0.8f, hAltoRealVerticalFinal, colorDestacado1)

                var xSeparador = xTabla + colW_Num + colW_Nombre
                listaSemanas.forEach { dias ->
                    dias.forEach { _ ->
                        xSeparador += colW_Dia
                        el += ElementoVisual.Rectangulo(xSeparador, yTabla + h_Nivel1, 0.5f, h_Nivel2 + hTotalCuerpoFisico, cfg.colorLineaHex)
                    }
                }

                val xTotalesX = xTabla + colW_Num + colW_Nombre + totalW_Dias
                el += ElementoVisual.Rectangulo(xTotalesX, yTabla, 0.8f, hAltoRealVerticalFinal, colorDestacado2)
                el += ElementoVisual.Rectangulo(xTotalesX + colW_TotalBlock, yTabla, 0.5f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                el += ElementoVisual.Rectangulo(xTotalesX + colW_TotalBlock * 2, yTabla, 0.5f, hAltoRealVerticalFinal, cfg.colorLineaHex)
                // The right border lands at xTotalesX + 3 × colW_TotalBlock, which closes the last
                // total column.
                el += ElementoVisual.Rectangulo(xTabla + wTablaFinal, yTabla, 0.8f, hAltoRealVerticalFinal, colorDestacado2)
            }

            // One page is always produced per month, twelve in total, each titled with the month
            // name.
            paginas.add(PaginaAgenda("Asistencia - ${mesInfo.nombre}", el))
        }
        return paginas
    }

    private val internalListaDias = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes")
    fun construirDirectorio(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        numeroPagina: Int = 1,
        subtituloSeccion: String = ""
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja

        val tituloMarco = "DIRECTORIO DE ESTUDIANTES Y REPRESENTANTES"
        el.agregarMarcoYPie(lienzo, cfg, tituloMarco)
        // The returned value is the y where content may start below the module header.
        val inicioY = el.agregarCabeceraModulo(lienzo, cfg, "DIRECTORIO DE ESTUDIANTES", subtituloSeccion)

        val xTabla = margen + 8f
        // The table is centred by leaving xTabla on both sides. With ancho 595 and margen 20,
        // xTabla is 28 and anchoTabla is 539.
        val anchoTabla = ancho - (xTabla * 2f)
        val altoDisponible = alto - inicioY - margen - 10f

        val altoCabecera = 18f
        // Forty fixed rows share the space left under the 18-unit header. With altoDisponible 700
        // each row is (700 - 18) / 40 = 17.05 tall, so a shorter page shrinks the rows instead of
        // dropping any.
        val filasEstudiantes = 40

        // Dividir la altura disponible a partes iguales entre las filas
        val altoFilasEstudiantes = (altoDisponible - altoCabecera) / filasEstudiantes.toFloat()

        val numeroInicialEstudiantes = 1
        // Labels run "01" to "40". padStart only pads up to two digits, so a count of 100 or more
        // would give labels of uneven width.
        val numeraciones = List(filasEstudiantes) { i -> (numeroInicialEstudiantes + i).toString().padStart(2, '0') }

        // The column fractions add up to exactly 1.0 (0.05 + 0.28 + 0.26 + 0.18 + 0.23), so the
        // columns fill anchoTabla. Keep that sum when changing a column.
        val headersDirectorio = listOf(
            "N°" to 0.05f,
            "ESTUDIANTE" to 0.28f,
            "REPRESENTANTE" to 0.26f,
            "TELÉFONO" to 0.18f,
            "DIRECCIÓN / CORREO" to 0.23f
        )

        el.dibujarTabla(
            x = xTabla,
            y = inicioY,
            anchoTotal = anchoTabla,
            altoFilaCabecera = altoCabecera,
            altoFilaDatos = altoFilasEstudiantes,
            numFilasDatos = filasEstudiantes,
            columnas = headersDirectorio,
            cfg = cfg,
            textosPrimeraColumna = numeraciones
        )

        // Título de la página, con la sección si se indicó (ej. "Directorio (A-B)")
        val tituloFinalPagina = if (subtituloSeccion.isNotBlank()) {
            "Directorio ($subtituloSeccion)"
        } else {
            "Directorio"
        }

        return PaginaAgenda(tituloFinalPagina, el)
    }

    fun construirIncidencias(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        numeroPagina: Int = 1
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja

        el.agregarMarcoYPie(lienzo, cfg, "ACTAS DE INCIDENCIAS Y COMPROMISOS")

        // Presencia de doodles: ruta no vacía y distinta del texto "null"
        val tieneDoodles = (cfg.draw1Path?.isNotBlank() == true && cfg.draw1Path != "null")

        var currentY = margen + 4f
        val centroX = ancho / 2f

        // TÍTULO PRINCIPAL 1: "REGISTRO" (centrado absoluto)
        val anchoTituloPrincipal1 = 180f
        val altoTituloPrincipal1 = 18f
        val xTitulo1 = centroX - (anchoTituloPrincipal1 / 2f)
        val b1 = generarImagenTituloEspecial("REGISTRO", anchoTituloPrincipal1, altoTituloPrincipal1, 13f, "#1E293B", cfg)
        // A null or blank image result falls back to plain text in the same box, so the title
        // always appears.
        if (!b1.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xTitulo1, currentY, anchoTituloPrincipal1, altoTituloPrincipal1, b1, rotacionDeg = 0f))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                xTitulo1,
                currentY,
                anchoTituloPrincipal1,
                altoTituloPrincipal1,
                "REGISTRO",
                13f,
                "#1E293B",
                esNegrita = true,
                alineacion = TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }
        currentY += altoTituloPrincipal1 + 3f

        // TÍTULO PRINCIPAL 2: "DE INCIDENCIAS" dentro de una píldora centrada
        val altoPilaTitulo2 = 26f
        val anchoPilaTitulo2 = 210f
        val xPila2 = centroX - (anchoPilaTitulo2 / 2f)

        // Píldora con el color primario al 25% de opacidad
        el.add(
            ElementoVisual.Rectangulo(
                x = xPila2,
                y = currentY,
                ancho = anchoPilaTitulo2,
                alto = altoPilaTitulo2,
                colorHex = cfg.colorPrimarioHex,
                radioEsquinaPt = altoPilaTitulo2 / 2f,
                opacidad = 0.25f
            )
        )

        // Título interior: FORZANDO "Panton Black Caps"
        val b2Pill = generarImagenTituloEspecial("DE INCIDENCIAS", anchoPilaTitulo2, altoPilaTitulo2, 16f, "#1E293B", cfg)
        // If no title image is produced, the text fallback is moved down 4 units and made 4
        // shorter so it stays inside the pill.
        if (!b2Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(xPila2, currentY, anchoPilaTitulo2, altoPilaTitulo2, b2Pill, rotacionDeg = 0f))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                xPila2,
                currentY + 4f,
                anchoPilaTitulo2,
                altoPilaTitulo2 - 4f,
                "DE INCIDENCIAS",
                16f,
                "#1E293B",
                esNegrita = true,
                alineacion = TextAlign.Center,
                fuente = "Panton Black Caps"
            ))
        }

        currentY += altoPilaTitulo2 + 12f

        // Divisor estilizado bajo la Píldora de Incidencias para luego inyectar el acento
        el.add(ElementoVisual.Rectangulo(x = centroX - 60f, y = currentY, ancho = 45f, alto = 1.2f, colorHex = "#1E293B", radioEsquinaPt = 1f))
        el.add(ElementoVisual.Rectangulo(x = centroX + 15f, y = currentY, ancho = 45f, alto = 1.2f, colorHex = "#1E293B", radioEsquinaPt = 1f))
        // The two strokes run from centroX - 60 to centroX - 15 and from centroX + 15 to centroX +
        // 60. That leaves a 30-unit gap centred on centroX, where the accent goes.
        el.inyectarAcentoDivisor(centroX, currentY, 12f, cfg.colorSecundarioHex, cfg)

        currentY += 16f
        val altoPagina = alto
        val anchoFicha = ancho - (margen + 10f) * 2f
        val xFicha = margen + 10f
        val altoDisponibleFichas = altoPagina - currentY - margen - 8f
        val cantidadFichas = 3
        val spacingFichas = 10f
        // Three cards share the height left after the two 10-unit gaps between them. With 600
        // available each card is (600 - 20) / 3 ≈ 193.3 tall.
        val altoIndividualFicha = (altoDisponibleFichas - (spacingFichas * (cantidadFichas - 1))) / cantidadFichas.toFloat()

        for (indexFicha in 0 until cantidadFichas) {
            // Cards alternate colours: cards 1 and 3 use the primary colour and card 2 the
            // secondary.
            val isPar = indexFicha % 2 == 0
            val fixColorFicha = if (isPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val textColorFicha = if (isPar) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

            el.add(ElementoVisual.Rectangulo(
                x = xFicha,
                y = currentY,
                ancho = anchoFicha,
                alto = altoIndividualFicha,
                colorHex = "#FFFFFF",
                radioEsquinaPt = 8f,
                colorBordeHex = fixColorFicha,
                grosorBordePt = 1.1f
            ))

            val altoBarraFicha = 18f
            // The bar is added after the white card and uses the same corner radius, so it covers
            // the card's top 18 units along its rounded outline.
            el.add(ElementoVisual.Rectangulo(
                x = xFicha, y = currentY, ancho = anchoFicha, alto = altoBarraFicha, colorHex = fixColorFicha, radioEsquinaPt = 8f
            ))
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, currentY + 3.5f, anchoFicha - 20f, 12f, "ACTA DE INCIDENCIA #${indexFicha + 1}", 7.5f, textColorFicha, esNegrita = true, fuente = "Panton Black Caps"))

            var innerY = currentY + 22f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, innerY, anchoFicha - 20f, 12f, "ESTUDIANTE: _____________________________________   FECHA: ___/___/_____   HORA: ______", 7.8f, cfg.colorTextoOscuroHex, esNegrita = true))
            innerY += 15f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, innerY, anchoFicha - 20f, 11f, "DESCRIPCIÓN DEL HECHO / SITUACIÓN:", 7.2f, fixColorFicha, esNegrita = true))

            innerY += 18f
            val reglonesDescripcion = 3
            val paupaExtensa = 16.5f
            for (r in 0 until reglonesDescripcion) {
                el.add(ElementoVisual.Rectangulo(xFicha + 10f, innerY, anchoFicha - 20f, 0.6f, cfg.colorLineaHex))
                innerY += paupaExtensa
            }

            innerY += 3f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, innerY, anchoFicha - 20f, 11f, "ACUERDOS, ACCIONES Y COMPROMISOS:", 7.2f, fixColorFicha, esNegrita = true))

            innerY += 18f
            val reglonesCompromisos = 3
            for (r in 0 until reglonesCompromisos) {
                el.add(ElementoVisual.Rectangulo(xFicha + 10f, innerY, anchoFicha - 20f, 0.6f, cfg.colorLineaHex))
                innerY += paupaExtensa
            }

            // The signature line is pinned to the card's bottom edge, not placed after innerY. The
            // ruled lines end 175 units below the card top, so a card shorter than about 191 makes
            // them overlap the signature.
            val footerFirmaY = currentY + altoIndividualFicha - 16f
            el.add(ElementoVisual.BloqueTexto(xFicha + 10f, footerFirmaY, anchoFicha - 20f, 11f, "FIRMA DOCENTE: _______________________     FIRMA REPRESENTANTE: _______________________", 7.2f, cfg.colorTextoGrisHex, esNegrita = true, alineacion = TextAlign.Center))

            currentY += altoIndividualFicha + spacingFichas
        }

        val tituloFinalPagina = "Incidencias"
        return PaginaAgenda(tituloFinalPagina, el)
    }

    fun construirRutinaDiariaInicial(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        modelo: ModeloAgendaInicial
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val ancho = lienzo.ancho
        val alto = lienzo.alto
        val margen = cfg.margenHoja

        el.agregarMarcoYPie(lienzo, cfg, "RUTINA DIARIA DE EDUCACIÓN INICIAL • ${modelo.tituloCorto}")

        val inicioY = el.agregarCabeceraModulo(lienzo, cfg, "MOMENTOS DE LA JORNADA DIARIA", "NIVEL: PREESCOLAR")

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
        // Row height depends on momentos.size, so adding a moment makes every row shorter.
        val altoFila = (altoDisponible - altoCabecera) / momentos.size.toFloat()

        // The fractions add up to 1.0 (0.32 + 5 × 0.136).
        val headersRutina = listOf(
            "MOMENTOS DE LA JORNADA" to 0.32f,
            "LUNES" to 0.136f,
            "MARTES" to 0.136f,
            "MIÉRCOLES" to 0.136f,
            "JUEVES" to 0.136f,
            "VIERNES" to 0.136f
        )

        // The cells get no text here. The moment labels are added below, one per row, in the first
        // column.
        el.dibujarTabla(xTabla, inicioY, anchoTabla, altoCabecera, altoFila, momentos.size, headersRutina, cfg, emptyList())

        // Colocar los textos de los momentos en la primera columna explícitamente
        val altoColMomentos = anchoTabla * 0.32f
        momentos.forEachIndexed { index, texto ->
            val filaYPos = inicioY + altoCabecera + index * altoFila
            el.add(
                ElementoVisual.BloqueTexto(
                    x = xTabla + 6f,
                    y = filaYPos + 4f,
                    ancho = altoColMomentos - 12f,
                    alto = altoFila - 8f,
                    texto = texto,
                    tamanioPt = 10f,
                    colorHex = cfg.colorTextoOscuroHex,
                    esNegrita = true,
                    alineacion = TextAlign.Center
                )
            )
        }

        return PaginaAgenda("Rutina Diaria", el)
    }

    /**
     * Builds agenda pages made of checkbox matrices. It only appends drawing elements and keeps no
     * state between calls.
     */
    /**
     * Núcleo genérico de despliegue de matrices de casillas de verificación.
     */
    private fun construirMatrizGenericaCheckmark(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        tituloMatriz: String,
        subtituloMatriz: String,
        columnasSimples: List<String>,
        grupos: List<Pair<String, List<String>>>,
        colorBloqueHex: String
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        // A square canvas takes the horizontal branch.
        val esVertical = h > w
        val m = cfg.margenHoja * 0.55f

        // Goes into the list before any panel element. The order of additions matters, as the
        // overlay on the name band shows.
        el.aplicarFondoTranslúcidoSeccion(lienzo, cfg, tituloMatriz.hashCode())

        // 40 filas; una columna por cada columna simple y por cada subcolumna de grupo
        val filas = 40
        // With no simple columns and no subcolumns this is 0. Float division then yields Infinity
        // instead of throwing, and no column loop runs. The diagnostic matrix uses 11 + 4 + 4 =
        // 19.
        val columnas = columnasSimples.size + grupos.sumOf { it.second.size }
        
        val colorGrisPestaña = "#F1F5F9"
        val colorFilaBlanca = "#FFFFFF"
        val colorDarkOverlay = "#000000"
        val colorBordeCeldas = cfg.colorLineaHex.ifBlank { "#CBD5E1" }

        // Métricas del panel
        val wNum = 24f
        val wNom = 236f
        // Title tab length is 24 + 236 = 260. Every row repeats the same split: a 24-wide number
        // cell, a 3 gap and a 233-wide name cell.
        val wTit = wNum + wNom
        val hCab = 95f
        val hTit = 42f
        val hNomCab = 22f
        val hGrupoBanner = 20f
        val gapHeaderRows = 6f

        if (esVertical) {
            // ==========================================
            // DIAGRAMACIÓN VERTICAL
            // ==========================================
            
            // 1. Adornos decorativos en los extremos
            el.dibujarRacimoDecorativo(m + 15f, m + 15f, 45f, cfg, espejoDerecha = false, invertirColores = true, rotacionOffsetDeg = -90f)
            el.dibujarRacimoDecorativo(m + 15f, h - m - 15f, 45f, cfg, espejoDerecha = true, invertirColores = false, rotacionOffsetDeg = -90f)

            // ============================================
            // [A] PESTAÑA DE TÍTULO LATERAL (Pill Header)
            // Ubicado en el extremo inferior-izquierdo
            // ============================================
            val xTit = m
            // In the vertical layout the panel is drawn turned by -90°. Rows advance along x, and
            // columns stack upward along y from the bottom margin.
            val yBaseInicio = h - m
            val yTit = yBaseInicio - wTit
            
            el.add(ElementoVisual.Rectangulo(xTit, yTit, hTit, wTit, colorBloqueHex, radioEsquinaPt = 5f))

            val bytesFTitulo = obtenerBytesFuenteTitulo(cfg)
            val base64Tit = bytesFTitulo?.let { renderizarTextoPantonPng(tituloMatriz, wTit - 10f, 20f, 16f, "#FFFFFF", it) }
            // Falls back to a plain text block when the title font bytes are missing or the PNG
            // render returns nothing. The text then keeps the same box and rotation.
            if (!base64Tit.isNullOrBlank()) {
                el.add(ElementoVisual.Imagen(x = xTit + 3f, y = yTit + 5f, ancho = 20f, alto = wTit - 10f, base64 = base64Tit, rotacionDeg = -90f, true))
            } else {
                el.add(ElementoVisual.BloqueTexto(
                    x = xTit + 3f, y = yTit + 5f, ancho = 20f, alto = wTit - 10f,
                    texto = tituloMatriz, tamanioPt = 16f, colorHex = "#FFFFFF", esNegrita = true,
                    alineacion = TextAlign.Center, fuente = "Panton Black Caps", rotacionDeg = -90f
                ))
            }
            el.add(ElementoVisual.BloqueTexto(
                x = xTit + 24f, y = yTit + 5f, ancho = 13f, alto = wTit - 10f,
                texto = subtituloMatriz, tamanioPt = 7.5f, colorHex = "#FFFFFF", esNegrita = true,
                alineacion = TextAlign.Center, fuente = "Roboto", rotacionDeg = -90f
            ))

            // ============================================
            // [B] BANDERA DE NOMBRE DEL ALUMNO
            // Ubicado a la derecha de la Pestaña del Título
            // ============================================
            val xNomCab = xTit + hTit + 5f
            el.add(ElementoVisual.Rectangulo(xNomCab, yTit, hNomCab, wTit, colorBloqueHex, radioEsquinaPt = 3f))
            // This must come after the colored band. The black layer at 22% darkens it, so the
            // name band reads as a shade of the block color.
            el.add(ElementoVisual.Rectangulo(xNomCab, yTit, hNomCab, wTit, colorDarkOverlay, radioEsquinaPt = 3f, opacidad = 0.22f))
            el.add(ElementoVisual.BloqueTexto(
                x = xNomCab + 2f, y = yTit, ancho = hNomCab - 4f, alto = wTit,
                texto = "NOMBRE Y APELLIDO", tamanioPt = 7.5f, colorHex = "#FFFFFF",
                esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps", rotacionDeg = -90f
            ))

            // ============================================
            // [C] CABECERA DE LEYENDAS DE COLUMNAS (Cabeceras verticales rotadas)
            // ============================================
            val wColsDisp = yBaseInicio - wTit - m - 6f
            val wCol = wColsDisp / columnas
            val xFilasInicio = xTit + hCab + gapHeaderRows
            val hDispFisico = w - xFilasInicio - m
            val hFila = hDispFisico / filas
            // The checkbox is 72% of the smaller cell side, capped at 18, so it fits the cell
            // whichever side is shorter.
            val sizeCasilla = (minOf(hFila, wCol) * 0.72f).coerceAtMost(18f)

            // Numerador de filas verticales
            for (f in 0 until filas) {
                val xFila = xFilasInicio + f * hFila
                val hItem = hFila - 2f
                el.add(ElementoVisual.Rectangulo(xFila + 1f, yBaseInicio - wNum, hItem, wNum, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                el.add(ElementoVisual.BloqueTexto(xFila + 1f, yBaseInicio - wNum, hItem, wNum, (f + 1).toString(), 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionDeg = -90f))
                el.add(ElementoVisual.Rectangulo(xFila + 1f, yBaseInicio - wTit, hItem, wTit - wNum - 3f, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
            }

            // Barras columnares superiores rotadas
            var curYFisico = yBaseInicio - wTit - 6f
            
            // Columnas simples
            for (col in columnasSimples) {
                curYFisico -= wCol
                el.add(ElementoVisual.Rectangulo(xTit, curYFisico + 1f, hCab, wCol - 2f, colorGrisPestaña, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                // 180° here matches the -90° header text of the horizontal layout plus the panel's
                // own -90° turn.
                el.add(ElementoVisual.BloqueTexto(xTit + 4f, curYFisico + 1f, hCab - 8f, wCol - 2f, col, 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionDeg = 180f))

                // Casillas de verificación por fila
                for (f in 0 until filas) {
                    val xFila = xFilasInicio + f * hFila
                    val cx = xFila + hFila / 2f
                    val cy = curYFisico + wCol / 2f
                    el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                }
            }

            // Grupos agrupados
            for ((gNom, subCols) in grupos) {
                // A group is exactly as wide as its subcolumns, so an empty group takes no space.
                val wGrupoTotal = subCols.size * wCol
                curYFisico -= wGrupoTotal

                // Contorno del panel envolvente
                val hTotalCol = (xFilasInicio + hDispFisico) - xTit
                // Outline only, with no fill. It spans from the header edge to the end of the last
                // row and frames the whole group.
                el.add(ElementoVisual.Rectangulo(xTit, curYFisico + 1f, hTotalCol, wGrupoTotal - 2f, "TRANSPARENT", radioEsquinaPt = 4f, colorBordeHex = colorBloqueHex, grosorBordePt = 1.5f))
                
                // Banner de cabecera a lo largo de todo el grupo
                el.add(ElementoVisual.Rectangulo(xTit, curYFisico + 1f, hGrupoBanner, wGrupoTotal - 2f, colorBloqueHex, radioEsquinaPt = 3f))
                el.add(ElementoVisual.BloqueTexto(xTit + 2f, curYFisico + 1f, hGrupoBanner - 4f, wGrupoTotal - 2f, gNom, 7.5f, "#FFFFFF", true, TextAlign.Center, "Panton Black Caps", rotacionDeg = -90f))

                // Subcolumns start at the group's lower edge and step upward, so list order runs
                // away from the title, as with the simple columns.
                var subYFisico = curYFisico + wGrupoTotal
                for (subCol in subCols) {
                    subYFisico -= wCol
                    el.add(ElementoVisual.Rectangulo(xTit + hGrupoBanner + 2f, subYFisico + 1f, hCab - hGrupoBanner - 2f, wCol - 2f, colorGrisPestaña, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                    el.add(ElementoVisual.BloqueTexto(xTit + hGrupoBanner + 4f, subYFisico + 1f, hCab - hGrupoBanner - 6f, wCol - 2f, subCol, 6.5f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionDeg = 180f))

                    for (f in 0 until filas) {
                        val xFila = xFilasInicio + f * hFila
                        val cx = xFila + hFila / 2f
                        val cy = subYFisico + wCol / 2f
                        el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                    }
                }
            }
        } else {
            // ==========================================
            // DIAGRAMACIÓN HORIZONTAL
            // ==========================================
            val xHeader = m
            val yHeader = m
            el.add(ElementoVisual.Rectangulo(xHeader, yHeader, wTit, hTit, colorBloqueHex, radioEsquinaPt = 5f))

            val bytesFTitulo = obtenerBytesFuenteTitulo(cfg)
            val base64Tit = bytesFTitulo?.let { renderizarTextoPantonPng(tituloMatriz, wTit - 10f, 20f, 16f, "#FFFFFF", it) }
            if (!base64Tit.isNullOrBlank()) {
                el.add(ElementoVisual.Imagen(x = xHeader + 5f, y = yHeader + 3f, ancho = wTit - 10f, alto = 20f, base64 = base64Tit, rotacionDeg = 0f, true))
            } else {
                el.add(ElementoVisual.BloqueTexto(x = xHeader + 5f, y = yHeader + 3f, ancho = wTit - 10f, alto = 20f, texto = tituloMatriz, tamanioPt = 16f, colorHex = "#FFFFFF", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps", rotacionDeg = 0f))
            }
            el.add(ElementoVisual.BloqueTexto(x = xHeader + 5f, y = yHeader + 24f, ancho = wTit - 10f, alto = 13f, texto = subtituloMatriz, tamanioPt = 7.5f, colorHex = "#FFFFFF", esNegrita = true, alineacion = TextAlign.Center, fuente = "Roboto", rotacionDeg = 0f))

            val yNomCab = yHeader + hTit + 5f
            el.add(ElementoVisual.Rectangulo(xHeader, yNomCab, wTit, hNomCab, colorBloqueHex, radioEsquinaPt = 3f))
            el.add(ElementoVisual.Rectangulo(xHeader, yNomCab, wTit, hNomCab, colorDarkOverlay, radioEsquinaPt = 3f, opacidad = 0.22f))
            el.add(ElementoVisual.BloqueTexto(xHeader + 2f, yNomCab + 3f, wTit - 4f, hNomCab - 6f, "NOMBRE Y APELLIDO", 7.5f, "#FFFFFF", true, TextAlign.Center, "Panton Black Caps", rotacionDeg = 0f))

            val xColumnas = xHeader + wTit + 6f
            val wColsDisp = w - xColumnas - m
            val wCol = wColsDisp / columnas
            val yRows = yHeader + hCab + gapHeaderRows
            // For example, h = 595 and m = 20 give yRows = 20 + 95 + 6 = 121 and 595 - 121 - 20 =
            // 454, so each of the 40 rows is 11.35 high.
            val hDispFisico = h - yRows - m
            val hFila = hDispFisico / filas
            // With 11.35-high rows the checkbox is about 8.2, unless the columns are narrower than
            // that.
            val sizeCasilla = (minOf(hFila, wCol) * 0.72f).coerceAtMost(18f)

            for (f in 0 until filas) {
                val yFila = yRows + f * hFila
                val hItem = hFila - 2f
                el.add(ElementoVisual.Rectangulo(xHeader, yFila + 1f, wNum, hItem, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                el.add(ElementoVisual.BloqueTexto(xHeader, yFila + 1f, wNum, hItem, (f + 1).toString(), 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionDeg = 0f))
                el.add(ElementoVisual.Rectangulo(xHeader + wNum + 3f, yFila + 1f, wTit - wNum - 3f, hItem, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
            }

            // Columns run left to right from just past the title block, with all simple columns
            // before any group.
            var curX = xColumnas
            for (col in columnasSimples) {
                el.add(ElementoVisual.Rectangulo(curX + 1f, yHeader, wCol - 2f, hCab, colorGrisPestaña, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                el.add(ElementoVisual.BloqueTexto(curX + 1f, yHeader + 4f, wCol - 2f, hCab - 8f, col, 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionDeg = -90f))

                for (f in 0 until filas) {
                    val yFila = yRows + f * hFila
                    val cx = curX + wCol / 2f
                    val cy = yFila + hFila / 2f
                    el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                }
                curX += wCol
            }

            for ((gNom, subCols) in grupos) {
                val wGrupoTotal = subCols.size * wCol
                val hTotalCol = (yRows + hDispFisico) - yHeader
                // The frame covers the header band and every row of the group's columns.
                el.add(ElementoVisual.Rectangulo(curX + 1f, yHeader, wGrupoTotal - 2f, hTotalCol, "TRANSPARENT", radioEsquinaPt = 4f, colorBordeHex = colorBloqueHex, grosorBordePt = 1.5f))
                
                el.add(ElementoVisual.Rectangulo(curX + 1f, yHeader, wGrupoTotal - 2f, hGrupoBanner, colorBloqueHex, radioEsquinaPt = 3f))
                el.add(ElementoVisual.BloqueTexto(curX + 1f, yHeader + 3f, wGrupoTotal - 2f, hGrupoBanner - 6f, gNom, 7.5f, "#FFFFFF", true, TextAlign.Center, "Panton Black Caps", rotacionDeg = 0f))

                var subX = curX
                for (subCol in subCols) {
                    el.add(ElementoVisual.Rectangulo(subX + 1f, yHeader + hGrupoBanner + 2f, wCol - 2f, hCab - hGrupoBanner - 2f, colorGrisPestaña, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                    el.add(ElementoVisual.BloqueTexto(subX + 1f, yHeader + hGrupoBanner + 4f, wCol - 2f, hCab - hGrupoBanner - 6f, subCol, 6.5f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionDeg = -90f))

                    for (f in 0 until filas) {
                        val yFila = yRows + f * hFila
                        val cx = subX + wCol / 2f
                        val cy = yFila + hFila / 2f
                        el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinaPt = 3f, colorBordeHex = colorBordeCeldas, grosorBordePt = 0.8f))
                    }
                    subX += wCol
                }
                // The next group starts where this one's last subcolumn ended.
                curX += wGrupoTotal
            }
        }

        // The page name is the matrix title with a fixed prefix.
        return PaginaAgenda("Matriz - ${tituloMatriz}", el)
    }

    /**
     * Matriz de diagnóstico general clínico y NEE.
     */
    fun construirMatrizDiagnosticoMedico(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        // 11 simple columns plus two groups of 4 subcolumns give 19 columns in all.
        val columnas = listOf("AUTISMO (TEA)", "DISLEXIA", "TDAH", "TDA", "KINESTÉSICA", "DIVER. FUNC. AUDITIVA", "DIVER. FUNC. VISUAL", "SÍNDROME DOWN", "HIDROCEFALIA", "TEL / DISCALCULIA", "SÍNDROME DE PICK")
        val grupos = listOf(
            "RETARDO MENTAL" to listOf("LEVE", "MODERADO", "GRAVE", "PROFUNDO"),
            "RETRASO MENTAL" to listOf("LEVE", "MODERADO", "GRAVE", "PROFUNDO")
        )
        return construirMatrizGenericaCheckmark(lienzo, cfg, "DIAGNÓSTICO", "GENERAL CLÍNICO Y NEE", columnas, grupos, cfg.colorPrimarioHex)
    }

    // --- FUNCIONES DE MATRICES DE EVALUACIÓN (ESTILO "CHECKMARK") ---

    fun construirMatrizEscritura(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        val filas = listOf(
            // AREA: ESCRITURA
            "CURSIVA", "SCRIP", "MIXTA", 
            "NORMAL", "RÁPIDA", "LENTO", "SUAVE", "MUY SUAVE", "VELOC. NORMAL", 
            "OMITE", "SUBSTITUYE", "AGLUTINA", "SEPARA", "AGREGA", 
            "GRANDE", "PEQUEÑA", 
            "SEPARACIÓN NORMAL", "SEPARACIÓN PEQUEÑA", "SEPARACIÓN GRANDE"
        )
        return construirMatrizGenericaCheckmark(lienzo, cfg, "ESCRITURA", "EVALUACIÓN ACADÉMICA", filas, emptyList(), cfg.colorSecundarioHex) 
    }

    fun construirMatrizLectura(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        val filas = listOf(
            // AREA: LECTURA
            "FLUIDA", "OMITE SONIDOS", "SONIDOS", "SILÁBICA", 
            "SONIDO", "REPITE FRASES", "HACE PAUSAS", "RECONOCE PALABRAS", 
            "SUSTITUYE PALABRAS", "SEÑALA CON EL DEDO", "REPITE PALABRAS", "ACERCA EL TEXTO A LA CARA", 
            "RECONOCE SIGNOS/PUNT.", "MANTIENE EL TONO", "SE DETIENE", "INTERPRETA LO LEÍDO", 
            "LEE CON SEGURIDAD"
        )
        return construirMatrizGenericaCheckmark(lienzo, cfg, "LECTURA", "EVALUACIÓN ACADÉMICA", filas, emptyList(), cfg.colorPrimarioHex) 
    }

    fun construirMatrizMatematicas(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        val filas = listOf(
            // AREA: MATEMATICAS
            "NOCIÓN DE CANTIDAD", "ORDENA CANT. S/NIVEL", 
            "COMPLETA SERIES NUMÉR.", "RESL. SUMAS SENC.", 
            "RESL. SUMAS COMPL.", "RESL. RESTAS COMPL.", 
            "IDENTIFICA TABLAS/MULT.", "RESL. DIVISIÓN COMPL.", 
            "RESL. PROB. MATEMÁT."
        )
        return construirMatrizGenericaCheckmark(lienzo, cfg, "MATEMÁTICAS", "EVALUACIÓN ACADÉMICA", filas, emptyList(), cfg.colorSecundarioHex) 
    }

    fun construirMatrizPsicomotricidadInicial(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        val filas = listOf(
            // AREA: PSICOMOTRICIDAD INICIAL
            "PINZA FINA", "TONO MUSCULAR", "DIRECCIONALIDAD", 
            "RASGADO", "RECORTADO", "COLOREADO S/ CONTORNO", 
            "ESQUEMA CORPORAL", "LATERALIDAD", "NOCIÓN ESPACIAL", 
            "PRONUNCIACIÓN / LENG."
        )
        return construirMatrizGenericaCheckmark(lienzo, cfg, "PSICOMOTRICIDAD", "Y PRE-ESCRITURA INICIAL", filas, emptyList(), cfg.colorPrimarioHex)
    }

    // --- EVALUACIÓN DIAGNÓSTICA DESCRIPTIVA (I, II y III MOMENTO) ---
    fun construirEvaluacionDiagnosticaMomentoInicial(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda, momentoNumero: Int, modelo: ModeloAgendaInicial): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        // Moments beyond 3 fall back to the plain number.
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> "$momentoNumero" }

        elementos.agregarMarcoYPie(lienzo, cfg, "EVALUACIÓN DIAGNÓSTICA DESCRIPTIVA • $romano MOMENTO")
        var curY = elementos.agregarCabeceraModulo(lienzo, cfg, "EVALUACIÓN DE LOS APRENDIZAJES", "MOMENTO: $romano") + 12f

        // Cards are inset 10 units inside the sheet margin on both sides.
        val mCard = m + 10f
        val wCard = w - (mCard * 2)
        // Height left after the header, the bottom margin and 10 units of padding; the area
        // weights divide this.
        val hDisp = h - curY - m - 10f

        val areas = listOf(
            "ÁREA I: FORMACIÓN PERSONAL, SOCIAL Y COMUNICACIÓN (Autonomía, expresión, lenguaje y convivencia)" to 0.35f,
            "ÁREA II: RELACIÓN CON LOS COMPONENTES DEL AMBIENTE (Procesos matemáticos, espacio y entorno natural)" to 0.35f,
            "HÁBITOS DE SALUD, ALIMENTACIÓN Y RUTINA DIARIA (Control de esfínteres, higiene y PAE)" to 0.30f
        )

        areas.forEachIndexed { idx, (titulo, peso) ->
            val hSub = (hDisp * peso) - 6f
            // Card colors alternate by index, and the text color is paired so each title matches
            // its header band.
            val colSec = if (idx % 2 == 0) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colSecTxt = if (idx % 2 == 0) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hSub, "#FFFFFF", 8f, colSec, 1f))
            // The 16-unit header band is added after the card, so it is drawn over the card's top
            // edge.
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colSec, 8f))
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo, 7f, colSecTxt, esNegrita = true, fuente = "Panton Black Caps"))

            // Líneas extendidas para transcripción libre
            var lineY = curY + 32f
            // Lines every 17 units from 32 below the card top, stopping 8 above its bottom; a card
            // shorter than 40 gets no lines.
            while (lineY < curY + hSub - 8f) {
                elementos.add(ElementoVisual.Rectangulo(mCard + 10f, lineY, wCard - 20f, 0.6f, cfg.colorLineaHex, 0f))
                lineY += 17f
            }
            curY += hSub + 6f
        }

        return PaginaAgenda("Diagnóstico Momento $romano", elementos)
    }

    // --- PLANIFICACIÓN POR ESPACIOS DE APRENDIZAJE (TRABAJO LIBRE) ---
    fun construirPlanificacionEspaciosInicial(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja

        elementos.agregarMarcoYPie(lienzo, cfg, "PLANIFICACIÓN POR ESPACIOS DE APRENDIZAJE (TRABAJO LIBRE)")
        var curY = elementos.agregarCabeceraModulo(lienzo, cfg, "PLAN DE TRABAJO EN LOS ESPACIOS", "FECHA: ___/___/___") + 12f

        val mCard = m + 10f
        val wCard = w - (mCard * 2)

        // Cabecera de intencionalidad pedagógica / tema
        elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 22f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))
        elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 5f, wCard - 16f, 12f, "INTENCIONALIDAD PEDAGÓGICA / TEMA: ___________________________________________________________________", 7.5f, cfg.colorTextoOscuroHex, esNegrita = true))
        // Topic box height of 22 plus a 6-unit gap.
        curY += 28f

        val hDisp = h - curY - m - 8f
        val espacios = listOf(
            "ESPACIO: EXPRESAR Y CREAR (Arte, plástica, música y creatividad)" to cfg.colorPrimarioHex,
            "ESPACIO: ARMAR Y CONSTRUIR (Bloques, legos, rompecabezas y relaciones espaciales)" to cfg.colorSecundarioHex,
            "ESPACIO: REPRESENTAR E IMITAR (Juego de roles, dramatización y hogar)" to cfg.colorPrimarioHex,
            "ESPACIO: EXPERIMENTAR Y DESCUBRIR (Ciencia, arena, agua y exploración)" to cfg.colorSecundarioHex
        )

        // Four equal blocks, each minus a 6-unit gap that curY adds back, so the four together
        // fill hDisp.
        val altoBloque = (hDisp / 4f) - 6f
        espacios.forEach { (titulo, colHex) ->
            val colorText = if (colHex == cfg.colorPrimarioHex) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex
            
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoBloque, "#FFFFFF", 8f, colHex, 1f))
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colHex, 8f))
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo, 7f, colorText, esNegrita = true, fuente = "Panton Black Caps"))

            // Sección de Materiales del Espacio
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 22f, 70f, 10f, "RECURSOS:", 7.2f, cfg.colorTextoOscuroHex, esNegrita = true))
            // Underline for the resources entry, 7 units below the label top.
            elementos.add(ElementoVisual.Rectangulo(mCard + 70f, curY + 29f, wCard - 80f, 0.6f, cfg.colorLineaHex))

            // Sección de Actividades a Realizar
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 38f, 70f, 10f, "ACTIVIDAD:", 7.2f, cfg.colorTextoOscuroHex, esNegrita = true))
            
            var lineY = curY + 45f
            while (lineY < curY + altoBloque - 6f) {
                // The first line starts 70 units in so it sits beside the "ACTIVIDAD:" label;
                // later lines use the full width. The exact float comparison holds because lineY
                // equals curY + 45f exactly on the first pass only.
                val lineX = if (lineY == curY + 45f) mCard + 70f else mCard + 10f
                val lineW = if (lineY == curY + 45f) wCard - 80f else wCard - 20f
                elementos.add(ElementoVisual.Rectangulo(lineX, lineY, lineW, 0.6f, cfg.colorLineaHex))
                lineY += 15f
            }
            curY += altoBloque + 6f
        }

        return PaginaAgenda("Plan de Espacios", elementos)
    }

    fun construirPlanificacionDiariaInicial(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda, modelo: ModeloAgendaInicial): PaginaAgenda {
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
        el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 22f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))
        val textoIntencionalidad = if (esAulaIntegrada)
            "ÁREA DE ATENCIÓN / PROYECTO: ______________________________________________________________________"
        else
            "INTENCIONALIDAD PEDAGÓGICA: ______________________________________________________________________"

        el.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 5f, wCard - 16f, 12f, textoIntencionalidad, 7.5f, cfg.colorTextoOscuroHex, esNegrita = true))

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

                el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hBloque, "#FFFFFF", 8f, colorSec, 1f))
                el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorSec, 8f))
                el.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo, 7f, colorTextSec, esNegrita = true, fuente = "Panton Black Caps"))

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

    fun construirTablaIndicadoresInicial(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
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
        el.dibujarTabla(m, curY, w, altoCab, altoFila, calcCantFilas,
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

    fun construirRegistroObservacionInicial(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda, numeroPagina: Int): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho; val h = lienzo.alto; val m = cfg.margenHoja
        el.agregarMarcoYPie(lienzo, cfg, "REGISTRO DE OBSERVACIÓN FOCALIZADA Y NO FOCALIZADA • PÁG. $numeroPagina")
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "REGISTRO ANECDÓTICO Y DE OBSERVACIÓN", "")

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

            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoFicha, "#FFFFFF", 8f, colorBorde, 1.2f))

            // Sub-header de la ficha
            val yTopFicha = curY + 6f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, yTopFicha, wCard * 0.45f, 12f, "ESTUDIANTE: ____________________________________", 7.5f, cfg.colorTextoOscuroHex, esNegrita = true))
            el.add(ElementoVisual.BloqueTexto(mCard + (wCard * 0.45f), yTopFicha, wCard * 0.30f, 12f, "FECHA: ___/___/_____", 7.5f, cfg.colorTextoOscuroHex, alineacion = TextAlign.Center, esNegrita = true))

            // Casillas de verificación: Focalizada / No Focalizada
            val xCheck = mCard + (wCard * 0.75f)
            // Check 1
            el.add(ElementoVisual.Rectangulo(xCheck, yTopFicha + 1f, 8f, 8f, "TRANSPARENT", 1f, cfg.colorTextoOscuroHex, 0.8f))
            // The second box sits 60f right of the first, and its label ends 132f past xCheck.
            // Both checks stay inside the card only when wCard * 0.25 is at least 132f.
            el.add(ElementoVisual.BloqueTexto(xCheck + 12f, yTopFicha + 1f, 50f, 10f, "FOCALIZADA", 6f, cfg.colorTextoOscuroHex, esNegrita = true))
            // Check 2
            el.add(ElementoVisual.Rectangulo(xCheck + 60f, yTopFicha + 1f, 8f, 8f, "TRANSPARENT", 1f, cfg.colorTextoOscuroHex, 0.8f))
            el.add(ElementoVisual.BloqueTexto(xCheck + 72f, yTopFicha + 1f, 60f, 10f, "NO FOCALIZADA", 6f, cfg.colorTextoOscuroHex, esNegrita = true))

            // Líneas para el registro de la observación
            val yDesc = yTopFicha + 18f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, yDesc, wCard - 16f, 11f, "REGISTRO DE LA OBSERVACIÓN:", 7f, colorBorde, esNegrita = true))

            var lineY = yDesc + 16f
            // Ruled lines stop 28f above the card bottom, which leaves room for the analysis row
            // placed 20f above the bottom.
            while (lineY < curY + altoFicha - 28f) {
                el.add(ElementoVisual.Rectangulo(mCard + 8f, lineY, wCard - 16f, 0.6f, cfg.colorLineaHex))
                lineY += 15f
            }

            val yAnalisis = curY + altoFicha - 20f
            el.add(ElementoVisual.BloqueTexto(mCard + 8f, yAnalisis, 75f, 11f, "ANÁLISIS / ACCIÓN:", 6.8f, colorBorde, esNegrita = true))
            // The underline starts 80f in, just past the 75f-wide label, and is placed 8f down to
            // sit on its baseline.
            el.add(ElementoVisual.Rectangulo(mCard + 80f, yAnalisis + 8f, wCard - 90f, 0.6f, cfg.colorLineaHex))

            curY += altoFicha + gapFichas
        }

        return PaginaAgenda("Registro Observación ($numeroPagina)", el)
    }
    fun construirFichaSeguimientoAulaIntegrada(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda, numeroPagina: Int): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho; val h = lienzo.alto; val m = cfg.margenHoja
        el.agregarMarcoYPie(lienzo, cfg, "FICHA DE ATENCIÓN INDIVIDUALIZADA Y ADAPTACIONES CURRICULARES (NEE) • PÁG. $numeroPagina")
        val startY = el.agregarCabeceraModulo(lienzo, cfg, "SEGUIMIENTO DE CASOS ESPECIALES / NEE", "")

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

            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoFicha, "#FFFFFF", 8f, colorHeader, 1.2f))
            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 18f, colorHeader, 8f))
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, curY + 3.5f, wCard - 20f, 12f, "EXPEDIENTE DE ATENCIÓN INDIVIDUAL", 7.5f, colorTextHeader, esNegrita = true, fuente = "Panton Black Caps"))

            // Datos del estudiante
            val yDatos = curY + 26f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yDatos, wCard * 0.65f, 12f, "NOMBRES Y APELLIDOS: __________________________________________", 7.5f, cfg.colorTextoOscuroHex, esNegrita = true))
            el.add(ElementoVisual.BloqueTexto(mCard + (wCard * 0.65f), yDatos, wCard * 0.35f, 12f, "EDAD: _____   GRADO: _______", 7.5f, cfg.colorTextoOscuroHex, alineacion = TextAlign.Right, esNegrita = true))

            val yDiag = yDatos + 16f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yDiag, wCard - 20f, 12f, "DIAGNÓSTICO CLÍNICO O PEDAGÓGICO: ______________________________________________________________", 7.5f, cfg.colorTextoOscuroHex, esNegrita = true))

            val yLineas1 = yDiag + 22f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yLineas1, wCard - 20f, 11f, "ADAPTACIONES CURRICULARES (SIGNIFICATIVAS Y NO SIGNIFICATIVAS):", 7f, colorHeader, esNegrita = true))
            var lineY = yLineas1 + 16f
            // These sections draw a fixed 3 and 4 lines regardless of card height. The last line
            // lands 190f below the card top.
            for (i in 0 until 3) { el.add(ElementoVisual.Rectangulo(mCard + 10f, lineY, wCard - 20f, 0.6f, cfg.colorLineaHex)); lineY += 15f }

            val yLineas2 = lineY + 4f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yLineas2, wCard - 20f, 11f, "AVANCES Y RECOMENDACIONES PARA EL HOGAR / AULA REGULAR:", 7f, colorHeader, esNegrita = true))
            var lineY2 = yLineas2 + 16f
            for (i in 0 until 4) { el.add(ElementoVisual.Rectangulo(mCard + 10f, lineY2, wCard - 20f, 0.6f, cfg.colorLineaHex)); lineY2 += 15f }

            // Firma conjunta (Docente especialista - Docente de aula - Representante)
            val yFirmas = curY + altoFicha - 16f
            el.add(ElementoVisual.BloqueTexto(mCard + 10f, yFirmas, wCard - 20f, 11f, "DOCENTE ESPECIALISTA: ______________________  DOCENTE AULA: ______________________  REPRESENTANTE: ______________________", 6f, cfg.colorTextoGrisHex, alineacion = TextAlign.Center, esNegrita = true))

            curY += altoFicha + gapFichas
        }

        return PaginaAgenda("Ficha NEE ($numeroPagina)", el)
    }

    fun obtenerNombreArchivoAgendaExportada(
        estado: EstadoAgendaBase,
        gestorArchivos: GestorArchivosLocales
    ): String {
        val nombreTrim = estado.nombreDocente.trim()
        // Any character outside ASCII letters and digits and the listed Spanish letters becomes
        // "_", and runs of underscores collapse to one. For example, "Ana  María" becomes
        // "ana_maría".
        val nombreLimpio = nombreTrim.replace(Regex("[^a-zA-Z0-9áéíóúÁÉÍÓÚñÑ]"), "_").replace(Regex("_+"), "_").lowercase()
        
        // Leading and trailing underscores are stripped. A name with nothing usable left falls
        // back to "docente".
        val strDocente = nombreLimpio
            .removeSuffix("_")
            .removePrefix("_")
            .ifBlank { "docente" }
            
        // The literal text "null" is treated the same as an absent path.
        val strPlantilla = if (!estado.draw1Path.isNullOrBlank() && estado.draw1Path != "null") {
            "doodles"
        } else {
            when (estado.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> "burbujas"
                TipoFondoPortada.POLIGONOS_MODERNOS -> "poligonos"
                TipoFondoPortada.ESCUDO_NACIONAL -> "escudo"
            }
        }
        
        // Slashes would act as path separators inside the file name.
        val fecha = obtenerFechaActualFormatada().replace("/", "-")
        
        val baseName = "Agenda_${strDocente}_${strPlantilla}_$fecha"
        var nombreFinal = "$baseName.pptx"
        var contador = 1
        
        // The first collision jumps straight to suffix _02, because contador is incremented before
        // use. Numbers are padded to two digits, so 100 and up simply grow to three. The loop
        // stops at the first name that archivoExiste reports as free.
        while (gestorArchivos.archivoExiste(nombreFinal)) {
            contador++
            val numStr = contador.toString().padStart(2, '0')
            nombreFinal = "${baseName}_$numStr.pptx"
        }
        
        return nombreFinal
    }

    @OptIn(kotlin.io.encoding.ExperimentalEncodingApi::class)
    private fun obtenerDimensionesPngPuro(base64Str: String): Pair<Int, Int>? {
        return try {
            // substringAfter returns the whole string when "base64," is absent, so both data URIs
            // and bare Base64 are accepted.
            val clean = base64Str.substringAfter("base64,")
                .replace("\r", "")
                .replace("\n", "")
                .replace(" ", "")
                .trim()
            // Any decoding failure or short array ends in the catch block and returns null, never
            // an exception.
            val bytes = Base64.Default.decode(clean)
            
            // Validar cabecera de PNG (PNG Signature: 89 50 4E 47)
            if (bytes.size < 24 || 
                bytes[0] != 0x89.toByte() || 
                bytes[1] != 0x50.toByte() || 
                bytes[2] != 0x4E.toByte() || 
                bytes[3] != 0x47.toByte()) {
                // At least 24 bytes are required because width and height are read from bytes 16
                // to 23.
                return null
            }
            
            // Leer el Ancho (Width) de los bytes 16 a 19 (Big Endian)
            val w = ((bytes[16].toInt() and 0xFF) shl 24) or
                    ((bytes[17].toInt() and 0xFF) shl 16) or
                    ((bytes[18].toInt() and 0xFF) shl 8) or
                    (bytes[19].toInt() and 0xFF)
                    
            // Leer el Alto (Height) de los bytes 20 a 23 (Big Endian)
            val h = ((bytes[20].toInt() and 0xFF) shl 24) or
                    ((bytes[21].toInt() and 0xFF) shl 16) or
                    ((bytes[22].toInt() and 0xFF) shl 8) or
                    (bytes[23].toInt() and 0xFF)
                    
            // A width or height with the top bit set turns negative as an Int, and it is rejected
            // here along with zero.
            if (w > 0 && h > 0) {
                Pair(w, h)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun construirPaginaFinal(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        base64AvisoLegal: String? = null
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        // A square canvas counts as portrait.
        val esHorizontal = w > h

        // 1. Decoraciones de Esquina (4 esquinas decorativas)
        val tamRacimo = 50f
        val m = if (esHorizontal) 48f else 55f
        elementos.dibujarRacimoDecorativo(m, m, tamRacimo, cfg, false, false)
        elementos.dibujarRacimoDecorativo(w - m, m, tamRacimo, cfg, true, true)
        elementos.dibujarRacimoDecorativo(m, h - m, tamRacimo, cfg, true, false)
        elementos.dibujarRacimoDecorativo(w - m, h - m, tamRacimo, cfg, false, true)

        // 2. Marca de Agua Gigante de LoUsM con transparencia (~8%) en una esquina o fondo
        val logoGrandeW = if (esHorizontal) 160f else 190f
        // Height keeps a fixed proportion to width. For example, 160 gives about 198.8.
        val logoGrandeH = logoGrandeW * 1.2426312f
        val logoGrandeX = if (esHorizontal) w - logoGrandeW - 24f else 18f
        val logoGrandeY = if (esHorizontal) (h - logoGrandeH) / 2f else h - logoGrandeH - 45f
        
        elementos.add(
            ElementoVisual.IconoLousm(
                x = logoGrandeX,
                y = logoGrandeY,
                ancho = logoGrandeW,
                alto = logoGrandeH,
                colorHex = cfg.colorPrimarioHex,
                opacidad = 0.08f
            )
        )

        // 3. Marco central con borde del color primario alrededor de la imagen
        val maxW = (w * 0.65f).coerceAtMost(380f)
        val maxH = (h * 0.25f).coerceAtMost(200f)
        
        var imgW = maxW
        var imgH = maxH
        
        // Without an image, the frame keeps the full maxW by maxH box.
        if (!base64AvisoLegal.isNullOrBlank()) {
            val dims = obtenerDimensionesPngPuro(base64AvisoLegal)
            if (dims != null) {
                // Fit to width first, then to height if needed. An 800x400 image gives 380x190. A
                // 400x400 image gives 380x380, which exceeds 200, so it becomes 200x200.
                val ar = dims.first.toFloat() / dims.second
                imgH = imgW / ar
                if (imgH > maxH) {
                    imgH = maxH
                    imgW = imgH * ar
                }
            } else {
                // When the dimensions can't be read, a 2.2:1 box is assumed instead.
                imgH = imgW / 2.2f
                imgH = imgH.coerceAtMost(maxH)
            }
        }
        
        val paddingMarco = 16f
        val marcoW = imgW + paddingMarco * 2f
        val marcoH = imgH + paddingMarco * 2f
        
        // The frame and the image share the same centre, so the padding is 16 on every side.
        val marcoX = (w - marcoW) / 2f
        val marcoY = (h - marcoH) / 2f
        
        elementos.add(
            ElementoVisual.Rectangulo(
                x = marcoX,
                y = marcoY,
                ancho = marcoW,
                alto = marcoH,
                colorHex = "TRANSPARENT",
                radioEsquinaPt = 12f,
                colorBordeHex = cfg.colorPrimarioHex,
                grosorBordePt = 1.8f
            )
        )
        
        // Etiqueta Superior Flotante del marco central
        val badgeW = 190f
        val badgeH = 22f
        val badgeX = (w - badgeW) / 2f
        // The badge is centred vertically on the frame's top edge.
        val badgeY = marcoY - badgeH / 2f
        
        elementos.add(
            ElementoVisual.Rectangulo(
                x = badgeX,
                y = badgeY,
                ancho = badgeW,
                alto = badgeH,
                colorHex = cfg.colorSecundarioHex,
                radioEsquinaPt = 11f,
                opacidad = 0.95f
            )
        )
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = badgeX,
                y = badgeY + 4.5f,
                ancho = badgeW,
                alto = 13f,
                texto = "T\u00C9RMINOS Y LICENCIA DE USO",
                tamanioPt = 7.5f,
                colorHex = "#FFFFFF",
                esNegrita = true,
                alineacion = TextAlign.Center
            )
        )

        // 4. Visualizar la Imagen de Aviso Legal centrada
        if (!base64AvisoLegal.isNullOrBlank()) {
            elementos.add(
                ElementoVisual.Imagen(
                    x = (w - imgW) / 2f,
                    y = (h - imgH) / 2f,
                    ancho = imgW,
                    alto = imgH,
                    base64 = base64AvisoLegal,
                    0f
                )
            )
        }
        
        // 5. Firma Estética Inferior (Elemento Acento)
        val yDivisor = marcoY + marcoH + 16.0f
        
        // Dibujar línea divisoria estilizada
        elementos.add(
            ElementoVisual.Rectangulo(
                x = w / 2f - 45f,
                y = yDivisor,
                ancho = 35f,
                alto = 1f,
                colorHex = "#1E293B",
                radioEsquinaPt = 1f
            )
        )
        // The left line spans w/2-45 to w/2-10 and this one spans w/2+10 to w/2+45. That leaves a
        // 20-wide gap around the 12-size accent.
        elementos.add(
            ElementoVisual.Rectangulo(
                x = w / 2f + 10f,
                y = yDivisor,
                ancho = 35f,
                alto = 1f,
                colorHex = "#1E293B",
                radioEsquinaPt = 1f
            )
        )
        
        // Incrustar el acento en el divisor
        elementos.inyectarAcentoDivisor(w / 2f, yDivisor, 12f, cfg.colorPrimarioHex, cfg)

        return PaginaAgenda("Licencia y Cierre", elementos)
    }

    fun construirContraportada(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto

        if (!cfg.imagenFondoBase64.isNullOrBlank()) {
            // Formato Sencillo: Imagen a página completa
            elementos.add(
                ElementoVisual.Imagen(
                    x = 0f,
                    y = 0f,
                    ancho = w,
                    alto = h,
                    base64 = cfg.imagenFondoBase64,
                    0f
                )
            )
        } else {
            // Fondo de base sólido template
            elementos.add(
                ElementoVisual.Rectangulo(
                    x = 0f,
                    y = 0f,
                    ancho = w,
                    alto = h,
                    colorHex = cfg.colorFondoSuaveHex,
                    radioEsquinaPt = 0f
                )
            )
            
            // Inyectar patrón suave de Doodles en el fondo
            elementos.inyectarPatronDoodles(lienzo, cfg)
            
            // Inyectar Composición Base de Fondos Generativos para mayor variedad estética
            val semillaContra = cfg.colorPrimarioHex.hashCode() * 31L + cfg.colorSecundarioHex.hashCode() * 17L + 107L
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> elementos.inyectarComposicionGenerativaCirculos(lienzo, cfg, semillaContra)
                TipoFondoPortada.POLIGONOS_MODERNOS -> elementos.inyectarComposicionGenerativaPoligonos(lienzo, cfg, semillaContra)
                TipoFondoPortada.ESCUDO_NACIONAL -> elementos.inyectarComposicionGenerativaEscudo(lienzo, cfg)
            }
        }
        
        // Doodles superpuestos encima del fondo
        elementos.inyectarPatronDoodles(lienzo, cfg)
        
        // Decoración en las esquinas inferiores con ramas/racimos
        val tamRacimo = 45f
        elementos.dibujarRacimoDecorativo(40f, h - 40f, tamRacimo, cfg, true, false)
        elementos.dibujarRacimoDecorativo(w - 40f, h - 40f, tamRacimo, cfg, false, true)

        // Logo LoUsM discreto en el centro inferior
        val logoW = 14f
        val logoH = 17.4f
        elementos.add(
            ElementoVisual.IconoLousm(
                x = (w - logoW) / 2f,
                y = h - logoH - 18f,
                ancho = logoW,
                alto = logoH,
                colorHex = cfg.colorPrimarioHex,
                opacidad = 0.45f
            )
        )

        return PaginaAgenda("Contraportada", elementos)
    }

    // ========================================================================
    // 5. MÓDULO DE DISTRIBUCIÓN DE CARGA HORARIA Y SECCIONES (BACHILLER)
    // ========================================================================
    fun construirDistribucionCargaHoraria(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        anioEscolar: String,
        docente: String,
        especialidad: String,
        profesorGuiaDe: String,
        seccionesPrellenadas: List<AsignacionSeccionBachiller> = emptyList()
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        el.agregarMarcoYPie(lienzo, cfg, "DISTRIBUCIÓN DE CARGA HORARIA Y SECCIONES • ${anioEscolar.uppercase()}")

        val tienePatron = cfg.draw1Path?.isNotBlank() == true && cfg.draw1Path != "null"
        var cy = m + 12f

        val centroX = w / 2f

        // --- TÍTULOS VECTORIZADOS PREMIUM ---
        // Título principal (Estilo editorial grueso navy)
        val wTop = 190f; val hTop = 18f
        val base64Top = generarImagenTituloEspecial("DISTRIBUCIÓN", wTop, hTop, 13f, "#1E293B", cfg)
        val yBase = if (esHorizontal) m + 8f else m + 12f
        // A blank image string falls back to plain text in the same box.
        if (!base64Top.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "DISTRIBUCIÓN", 13f, "#1E293B", true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Sub-título principal "CARGA HORARIA" en píldora robusta (Pill/Ribbon minimalista)
        val yPill = yBase + hTop + 3f
        val wPill = 215f; val hPill = 26f
        // Drawn before the title so the title image or text sits on top. A radius of hPill / 2
        // gives fully rounded ends.
        el.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, cfg.colorPrimarioHex, hPill / 2f, opacidad = 0.25f)) // Fondo semi-transparente
        val base64Pill = generarImagenTituloEspecial("CARGA HORARIA", wPill, hPill, 16f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, "CARGA HORARIA", 16f, "#1E293B", true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // --- DIVISOR JAGGED VISUAL ---
        val yDiv = yPill + hPill + 10f
        // The two 40-wide rules leave a 40-wide gap centred on centroX for the accent.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 40f, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 20f, yDiv, 40f, 1.2f, "#1E293B", 1f))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        val ySub = yDiv + 6f
        el.add(
            ElementoVisual.BloqueTexto(
                centroX - 140f, 
                ySub, 
                280f, 
                12f,
                "ASIGNACIÓN DE CURSOS Y SECCIONES • ${anioEscolar.uppercase()}",
                8f, 
                cfg.colorTextoOscuroHex, 
                true, 
                TextAlign.Center
            )
        )
        
        cy = ySub + 14f

        // --- 2. FICHA PRINCIPAL DEL DOCENTE ---
        val xContent = m + 10f
        // xContent is subtracted twice to keep equal margins on the left and right.
        val wContent = w - (xContent * 2)
        val hFichaSup = 44f
        
        el.add(ElementoVisual.Rectangulo(xContent, cy, wContent, hFichaSup, "#FFFFFF", 8f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1f))
        
        // Textos fijos incrustados directos bajo el control del diseñador (Uppercase)
        val txtDocente = docente.trim().ifBlank { "____________________________________" }.uppercase()
        val txtEspec = especialidad.trim().ifBlank { "______________________________" }.uppercase()
        val txtGuia = profesorGuiaDe.trim().ifBlank { "____________________" }.uppercase()
        
        // Lineas informativas fijas (Tamaño 8.2f)
        el.add(
            ElementoVisual.BloqueTexto(
                x = xContent + 8f, y = cy + 6f, ancho = wContent - 16f, alto = 13f,
                texto = "DOCENTE: $txtDocente   •   ESPECIALIDAD: $txtEspec",
                tamanioPt = 8.2f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
            )
        )
        el.add(ElementoVisual.Rectangulo(xContent + 8f, cy + 22f, wContent - 16f, 0.5f, cfg.colorLineaHex))
        
        el.add(
            ElementoVisual.BloqueTexto(
                x = xContent + 8f, y = cy + 26f, ancho = wContent - 16f, alto = 13f,
                texto = "PROFESOR GUÍA DE: $txtGuia     •     TOTAL DE CARGAS ASIGNADAS: [ ${seccionesPrellenadas.size} ]",
                tamanioPt = 8.2f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
            )
        )
        
        cy += hFichaSup + 12f

        // --- 3. MATRIZ INSTITUCIONAL DE SECCIONES ASIGNADAS (5 COLUMNAS) ---
        val hResumenInf = if (esHorizontal) 64f else 80f // Altura bloque inferior resumen/firmas
        // Height left for the table once the teacher card, bottom margin, summary/signature block
        // and an 18-unit gap are taken out.
        val hDispTabla = h - cy - m - hResumenInf - 18f
        
        // At least four rows are always drawn, so an empty list still leaves blank rows to fill in
        // by hand.
        val numFilas = seccionesPrellenadas.size.coerceAtLeast(4)
        val altoCabecera = 24f
        // Rows share the space left under the header. The clamp keeps them readable: with 300
        // available and 4 rows, (300 - 24) / 4 = 69, which is cut to 32. The drawn table can
        // therefore be shorter or taller than hDispTabla.
        val altoFila = (hDispTabla - altoCabecera) / numFilas
        val altoFilaFinal = altoFila.coerceIn(20f, 32f)

        // Generar numeración correlativa dinámica ("01", "02", "03", ...)
        val numeracion = (1..numFilas).map { it.toString().padStart(2, '0') }

        // Definir sub-encabezados de columnas con sus pesos
        val columnasCarga = listOf(
            "N°" to 0.06f,
            "AÑO / NIVEL" to 0.16f,
            "SECC." to 0.10f,
            "ÁREA DE FORMACIÓN / ASIGNATURA" to 0.44f,
            "GUÍA / ROL" to 0.24f
        )

        el.dibujarTabla(
            x = xContent, y = cy, anchoTotal = wContent,
            altoFilaCabecera = altoCabecera, altoFilaDatos = altoFilaFinal, numFilasDatos = numFilas,
            columnas = columnasCarga, cfg = cfg, textosPrimeraColumna = numeracion
        )

        // Column widths are weight / sum × wContent. The weights add up to 1.0 now, but dividing
        // by the sum keeps the table at full width if they are changed.
        val sumaPesos = columnasCarga.sumOf { it.second.toDouble() }.toFloat()

        // Inyectar detalles de las filas ya prellenadas con las 5 columnas
        seccionesPrellenadas.forEachIndexed { index, itemSec ->
            val rowY = cy + altoCabecera + index * altoFilaFinal
            var colX = xContent
            
            val valoresFila = listOf(
                "", // El correlativo lo pinta la tabla
                itemSec.anioCurso.trim().uppercase(),
                itemSec.seccion.trim().uppercase(),
                itemSec.asignatura.trim().ifBlank { especialidad.trim() }.uppercase(),
                if (itemSec.esDocenteGuia) "PROFESOR GUÍA" else "DOCENTE DE ÁREA"
            )
            
            // Uses the same weights and order as columnasCarga, so each text lands inside its
            // table column.
            valoresFila.forEachIndexed { colIndex, texto ->
                val colW = (columnasCarga[colIndex].second / sumaPesos) * wContent
                // Column 0 holds the row number painted by dibujarTabla, so it is skipped here.
                // colX still moves past it.
                if (colIndex > 0 && texto.isNotBlank()) {
                    el.add(
                        ElementoVisual.BloqueTexto(
                            x = colX + 4f,
                            y = rowY + altoFilaFinal / 2f - 6f, // Alinear verticalmente al centro
                            ancho = colW - 8f,
                            alto = 13f,
                            texto = texto,
                            tamanioPt = 8.8f,
                            colorHex = cfg.colorTextoOscuroHex,
                            esNegrita = true,
                            alineacion = if (colIndex == 3) TextAlign.Left else TextAlign.Center
                        )
                    )
                }
                colX += colW
            }
        }

        // Advances by the clamped row height, which is what dibujarTabla drew, so the bottom block
        // starts right under the real table.
        cy += altoCabecera + numFilas * altoFilaFinal + 12f

        // --- 4. BLOQUE INFERIOR: RESUMEN DE CARGA Y CAJA DE FIRMAS ---
        val gapInf = 10f
        val wBloqueIzq = wContent * 0.58f
        // The left block takes 58% of the width. With wContent 500, it is 290 wide and the right
        // block is 500 - 290 - 10 = 200.
        val wBloqueDer = wContent - wBloqueIzq - gapInf

        // 4.1 BLOQUE IZQUIERDO: RESUMEN INSTITUCIONAL (Borde color secundario, fondo blanco)
        el.add(ElementoVisual.Rectangulo(xContent, cy, wBloqueIzq, hResumenInf, "#FFFFFF", 8f, colorBordeHex = cfg.colorSecundarioHex, grosorBordePt = 1f))
        // Drawn after the bordered box with the same 8 radius, so the coloured strip covers the
        // box's top edge.
        el.add(ElementoVisual.Rectangulo(xContent, cy, wBloqueIzq, 16f, cfg.colorSecundarioHex, 8f))
        el.add(
            ElementoVisual.BloqueTexto(
                xContent + 8f, cy + 3f, wBloqueIzq - 16f, 11f, "RESUMEN INSTITUCIONAL DE ASIGNACIÓN",
                7.2f, cfg.colorTextoSecundarioHex, true, TextAlign.Center, fuente = "Panton Black Caps"
            )
        )

        // Desglose descriptivo
        val area = especialidad.trim().ifBlank { "DOCENCIA DE AULA" }.uppercase()
        val guia = profesorGuiaDe.trim().ifBlank { "NINGUNA" }.uppercase()
        
        val lineasDesglose = listOf(
            "• TOTAL DE SECCIONES ASIGNADAS: ${seccionesPrellenadas.size}",
            "• ÁREA PRINCIPAL: $area",
            "• PROFESOR GUÍA EN: $guia"
        )
        
        var yDesg = cy + 22f
        // Spreads the three lines over the box below its 16-high header strip. Landscape gives (64
        // - 24) / 3 ≈ 13.3 and portrait (80 - 24) / 3 ≈ 18.7.
        val pasoDesg = (hResumenInf - 24f) / lineasDesglose.size
        lineasDesglose.forEach { linea ->
            el.add(
                ElementoVisual.BloqueTexto(
                    x = xContent + 8f, y = yDesg, ancho = wBloqueIzq - 16f, alto = 12f,
                    texto = linea, tamanioPt = 7.8f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
                )
            )
            yDesg += pasoDesg
        }

        // 4.2 BLOQUE DERECHO: CAJA DE VALIDACIÓN Y FIRMA (Borde color primario)
        val xDer = xContent + wBloqueIzq + gapInf
        el.add(ElementoVisual.Rectangulo(xDer, cy, wBloqueDer, hResumenInf, "#FFFFFF", 8f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1f))
        el.add(ElementoVisual.Rectangulo(xDer, cy, wBloqueDer, 16f, cfg.colorPrimarioHex, 8f))
        el.add(
            ElementoVisual.BloqueTexto(
                xDer + 6f, cy + 3f, wBloqueDer - 12f, 11f, "VALIDACIÓN Y CONTROL DE ESTUDIOS",
                7.2f, cfg.colorTextoPrincipalHex, true, TextAlign.Center, fuente = "Panton Black Caps"
            )
        )

        // Línea de firma
        val yFirmaLinea = cy + hResumenInf - 22f
        el.add(ElementoVisual.Rectangulo(xDer + 16f, yFirmaLinea, wBloqueDer - 32f, 0.6f, cfg.colorLineaHex))
        
        el.add(
            ElementoVisual.BloqueTexto(
                xDer + 6f, yFirmaLinea + 4f, wBloqueDer - 12f, 12f,
                "FIRMA COORD. PEDAGÓGICA / SELLO", 6.8f, cfg.colorTextoGrisHex, true, TextAlign.Center
            )
        )

        return PaginaAgenda("Carga Horaria", el)
    }

    // ========================================================================
    // 5.5. PORTADAS DE SEMI-SECCIONES DE PLANES DE EVALUACIÓN (BACHILLER)
    // ========================================================================
    fun construirPortadaPlanesEvaluacionBachiller(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PLANES", "DE EVALUACIÓN", "Portada Planes de Evaluación")
    }

    // ========================================================================
    // 5.6. PORTADAS DE SEMI-SECCIONES DE REGISTROS DE CALIFICACIONES (BACHILLER)
    // ========================================================================
    fun construirPortadaCalificacionesBachiller(lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "REGISTRO", "DE CALIFICACIONES", "Portada Calificaciones")
    }

    /**
     * =====================================================================
     * BACHILLERATO - PLAN DE EVALUACIÓN POR MOMENTO PEDAGÓGICO
     *   - Momento: I, II, III
     *   - Escala del 01 al 20
     *   - Rasgos Personales y Formativos (Asistencia, Responsabilidad, Convivencia)
     * =====================================================================
     */
    fun construirPlanEvaluacionBachiller(
        lienzo: DimensionLienzo, cfg: ConfigDisenoAgenda,
        momentoNumero: Int = 1, cantidadActividades: Int = 5, seccionInfo: AsignacionSeccionBachiller? = null
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        // Momentos 1 to 3 show as Roman numerals, and any other value shows as its decimal number.
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }
        // This is empty when there is no section info or both fields are blank. trim drops the
        // leading space when only the section is set.
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim() else ""

        elementos.agregarMarcoYPie(lienzo, cfg, "PLAN DE EVALUACIÓN • ${romano} MOMENTO PEDAGÓGICO • ESCALA 01 AL 20")

        // A literal "null" string is treated the same as a missing path.
        val doodles = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val tieneDoodles = !doodles.isNullOrBlank()
        val centroX = w / 2f

        // ----------------------------------------------------
        // 1. CABECERA
        // ----------------------------------------------------
        var curY = m + (if (esHorizontal) 6f else 10f)
        val wTop = 195f; val hTop = 17f
        val parteOscuraRaw = "PLANIFICACIÓN"
        val parteNaranjaRaw = "DE EVALUACIÓN"

        val base64Top = generarImagenTituloEspecial(parteOscuraRaw, wTop, hTop, 12.5f, "#1E293B", cfg)
        // If the title image cannot be generated, the same text is drawn with the font instead.
        if (!base64Top.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wTop / 2f, curY, wTop, hTop, base64Top, 0f))
        } else {
            elementos.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, curY, wTop, hTop, parteOscuraRaw, 12.5f, "#1E293B", true, TextAlign.Center, fuente = "Panton Black Caps"))
        }
        curY += hTop + 3f

        val wPill = 210f; val hPill = 25f
        // A radius of half the height gives fully rounded ends. The pill is added before its title
        // so the title draws on top.
        elementos.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, curY, wPill, hPill, cfg.colorPrimarioHex, radioEsquinaPt = hPill / 2f, bloqueado = true))
        val base64Pill = generarImagenTituloEspecial(parteNaranjaRaw, wPill, hPill, 15.5f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            elementos.add(ElementoVisual.Imagen(centroX - wPill / 2f, curY, wPill, hPill, base64Pill, 0f))
        } else {
            // The text fallback is pushed down 4 and shortened by 4 to sit roughly centred in the
            // pill.
            elementos.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, curY + 4f, wPill, hPill - 4f, parteNaranjaRaw, 15.5f, "#1E293B", true, TextAlign.Center, fuente = "Panton Black Caps"))
        }
        curY += hPill + 9f

        val dw2 = 45f
        // The two 45-wide dividers span −60…−15 and +15…+60 around the centre, which leaves a
        // 30-wide gap for the accent.
        elementos.add(ElementoVisual.Rectangulo(centroX - 60f, curY, dw2, 1.2f, "#1E293B", 1f, bloqueado = true))
        elementos.add(ElementoVisual.Rectangulo(centroX + 15f, curY, dw2, 1.2f, "#1E293B", 1f, bloqueado = true))
        elementos.inyectarAcentoDivisor(centroX, curY, 12f, cfg.colorSecundarioHex, cfg)
        curY += 10f

        // ----------------------------------------------------
        // 2. CARTUCHO DE DATOS DE LA SECCIÓN
        // ----------------------------------------------------
        val xContent = m + 10f
        val wContent = w - (xContent * 2)

        val defAsig = "____________________________________"
        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: defAsig
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_______"

        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 22f, "#FFFFFF", 6f, cfg.colorPrimarioHex, grosorBordePt = 1f, bloqueado = true))

        elementos.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = curY + 5f, ancho = wContent - 16f, alto = 12f,
            texto = "ÁREA DE FORMACIÓN: $txtAsig     •     AÑO: $txtAnio     •     SECCIÓN: $txtSecc     •     MOMENTO: [  ${romano}  ]",
            tamanioPt = 7.4f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        curY += 28f

        // ----------------------------------------------------
        // 3. TABLA PRINCIPAL DE PLANIFICACIÓN EVALUATIVA
        // ----------------------------------------------------
        val hBarraRasgos = 22f
        // The bottom block is shorter on landscape pages, where height is scarcer.
        val hBloqueInferior = if (esHorizontal) 56f else 74f
        val holgura = 22f

        // The table gets whatever height is left after reserving the traits bar, the bottom block
        // and the slack. By this point curY is m + 102, so in portrait this equals h − 2m − 220.
        // For example, h = 792 and m = 20 give 532.
        val hDispTabla = h - curY - m - hBarraRasgos - hBloqueInferior - holgura
        // Only 4 to 6 rows are drawn. A request for 1 becomes 4, and a request for 10 becomes 6.
        val numFilas = cantidadActividades.coerceIn(4, 6)
        val altoCab = 24f
        // Rows share the height left after the header. With 532 available and 5 rows, each row is
        // (532 − 24) / 5 = 101.6.
        val altoFila = (hDispTabla - altoCab) / numFilas

        // These are row labels "01" to "06", padded to two digits.
        val numeracion = (1..numFilas).map { it.toString().padStart(2, '0') }
        // Título de cada columna con su ancho relativo
        val columnasPlan = listOf(
            "N°" to 0.05f,
            "TEMA GENERADOR / REFERENTE TEÓRICO-PRÁCTICO" to 0.35f,
            "TÉCNICA / ACTIVIDAD EVALUATIVA" to 0.24f,
            "INSTRUMENTO" to 0.14f,
            "POND.\n(% | PTS)" to 0.11f,
            "FECHA" to 0.11f
        )

        elementos.dibujarTabla(xContent, curY, wContent, altoCab, altoFila, numFilas, columnasPlan, cfg, numeracion)

        // Each weight is divided by this sum, so the columns fill wContent even if the weights do
        // not add up to exactly 1.
        val sumaPesos = columnasPlan.sumOf { it.second.toDouble() }.toFloat()

        // Posición y ancho de las columnas Tema, Actividad y Ponderación
        val xColTema = xContent + ((columnasPlan[0].second / sumaPesos) * wContent)
        val wColTema = (columnasPlan[1].second / sumaPesos) * wContent

        val xColAct = xColTema + wColTema
        val wColAct = (columnasPlan[2].second / sumaPesos) * wContent

        // The Ponderación column starts after the first four weights (0.05 + 0.35 + 0.24 + 0.14 =
        // 0.78 of wContent). The indices 0, 1, 2 and 4 assume this exact column order, so
        // reordering columnasPlan moves the overlays off their columns.
        val xColPond = xContent + (columnasPlan.take(4).sumOf { it.second.toDouble() }.toFloat() / sumaPesos) * wContent
        val wColPond = (columnasPlan[4].second / sumaPesos) * wContent

        for (fila in 0 until numFilas) {
            val rowTop = curY + altoCab + (fila * altoFila)

            // Líneas guía para escribir a lápiz
            val pasoLinea = 15f
            var ly = rowTop + 16f
            // Guide lines start 16 below the row top and stop 6 short of its bottom, 15 apart. A
            // row of 101.6 gets lines at 16, 31, 46, 61, 76 and 91.
            while (ly < rowTop + altoFila - 6f) {
                // Línea guía en la columna Tema
                elementos.add(ElementoVisual.Rectangulo(xColTema + 4f, ly, wColTema - 8f, 0.4f, cfg.colorLineaHex))
                // Línea guía en la columna Actividad
                elementos.add(ElementoVisual.Rectangulo(xColAct + 4f, ly, wColAct - 8f, 0.4f, cfg.colorLineaHex))
                ly += pasoLinea
            }

            // Marcador de ponderación de la fila
            elementos.add(ElementoVisual.BloqueTexto(
                x = xColPond + 2f, y = rowTop + (altoFila / 2f) - 5f, ancho = wColPond - 4f, alto = 11f,
                texto = "___% | ___pt", tamanioPt = 6.8f, colorHex = cfg.colorTextoGrisHex, esNegrita = false, alineacion = TextAlign.Center
            ))
        }

        // This must use the same altoCab and altoFila passed to dibujarTabla so the traits bar
        // sits just under the last row.
        curY += altoCab + (numFilas * altoFila) + 6f

        // ----------------------------------------------------
        // 4. CUADROS INFERIORES: RASGOS DE FORMACIÓN Y CONSOLIDADO DE EVALUACIÓN FINAL
        // ----------------------------------------------------
        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hBarraRasgos, "#FFFFFF", 6f, cfg.colorSecundarioHex, grosorBordePt = 1f, bloqueado = true))

        elementos.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = curY + 5f, ancho = wContent * 0.62f, alto = 12f,
            texto = "RASGOS PERSONALES Y FORMATIVOS (Asistencia, Responsabilidad, Convivencia):  [ ____ %  |  ____ PTS ]",
            tamanioPt = 7.1f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        val wPillTotal = wContent * 0.34f
        // The total pill is right-aligned with a 4 inset. It takes 34% of the width, beside the
        // traits text that uses 62%.
        val xPillTotal = xContent + wContent - wPillTotal - 4f
        elementos.add(ElementoVisual.Rectangulo(xPillTotal, curY + 3f, wPillTotal, hBarraRasgos - 6f, cfg.colorPrimarioHex, radioEsquinaPt = 5f, bloqueado = true))
        elementos.add(ElementoVisual.BloqueTexto(xPillTotal + 4f, curY + 5f, wPillTotal - 8f, 12f, "TOTAL MOMENTO: 100%  =  20 PUNTOS", 7.0f, cfg.colorTextoPrincipalHex, true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))

        curY += hBarraRasgos + 8f

        // ----------------------------------------------------
        // 5. BLOQUES DE OBSERVACIONES Y FIRMAS
        // ----------------------------------------------------
        val gapInf = 10f
        val wObs = wContent * 0.54f
        val wFirmas = wContent - wObs - gapInf

        // Panel de observaciones con rayado para escritura
        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wObs, hBloqueInferior, "#FFFFFF", 8f, cfg.colorPrimarioHex, 0.9f, bloqueado = true))
        // This header strip overlays the top 15 of the panel with the same radius.
        elementos.add(ElementoVisual.Rectangulo(xContent, curY, wObs, 15f, cfg.colorPrimarioHex, 8f, bloqueado = true))
        elementos.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 2.5f, wObs - 16f, 11f, "OBSERVACIONES / AJUSTES PEDAGÓGICOS", 6.8f, cfg.colorTextoPrincipalHex, true, fuente = "Panton Black Caps"))

        // Ruled lines start 29 down, below the 15-high header, and stop 6 above the panel bottom.
        var yLinObs = curY + 29f
        while (yLinObs < curY + hBloqueInferior - 6f) {
            elementos.add(ElementoVisual.Rectangulo(xContent + 8f, yLinObs, wObs - 16f, 0.5f, cfg.colorLineaHex))
            yLinObs += 15f
        }

        // Panel de socialización y firmas
        val xFirmas = xContent + wObs + gapInf
        elementos.add(ElementoVisual.Rectangulo(xFirmas, curY, wFirmas, hBloqueInferior, "#FFFFFF", 8f, cfg.colorSecundarioHex, 0.9f, bloqueado = true))
        elementos.add(ElementoVisual.Rectangulo(xFirmas, curY, wFirmas, 15f, cfg.colorSecundarioHex, 8f, bloqueado = true))
        elementos.add(ElementoVisual.BloqueTexto(xFirmas + 8f, curY + 2.5f, wFirmas - 16f, 11f, "SOCIALIZACIÓN Y APROBACIÓN DEL PLAN", 6.8f, cfg.colorTextoSecundarioHex, true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))

        elementos.add(ElementoVisual.BloqueTexto(
            xFirmas + 8f, curY + 20f, wFirmas - 16f, 11f,
            "FECHA SOCIALIZACIÓN: ___/___/_____   VOCERO EST.: _____________________",
            tamanioPt = 6.7f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        // Líneas de firma del docente y de la coordinación
        val yLineaCoord = curY + hBloqueInferior - 18f
        // Each signature line is half the panel minus 18. The left one is inset 12 and the right
        // one ends 12 from the edge, so they mirror each other with a 12 gap in the middle.
        elementos.add(ElementoVisual.Rectangulo(xFirmas + 12f, yLineaCoord, (wFirmas / 2f) - 18f, 0.6f, cfg.colorLineaHex))
        elementos.add(ElementoVisual.Rectangulo(xFirmas + (wFirmas / 2f) + 6f, yLineaCoord, (wFirmas / 2f) - 18f, 0.6f, cfg.colorLineaHex))

        elementos.add(ElementoVisual.BloqueTexto(
            x = xFirmas + 12f, y = yLineaCoord + 3f, ancho = (wFirmas / 2f) - 18f, alto = 10f,
            texto = "FIRMA DEL DOCENTE", tamanioPt = 6.2f, colorHex = cfg.colorTextoGrisHex, esNegrita = true, alineacion = TextAlign.Center
        ))
        elementos.add(ElementoVisual.BloqueTexto(
            x = xFirmas + (wFirmas / 2f) + 6f, y = yLineaCoord + 3f, ancho = (wFirmas / 2f) - 18f, alto = 10f,
            texto = "COORD. DE EVALUACIÓN", tamanioPt = 6.2f, colorHex = cfg.colorTextoGrisHex, esNegrita = true, alineacion = TextAlign.Center
        ))

        // The page title always carries the momento, and the section label is added when there is
        // one.
        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - $romano Mom.)" else " ($romano Mom.)"
        return PaginaAgenda(tituloPagina = "Plan Evaluación$sufijoPag", elementos = elementos)
    }

    // ════════════════════════════════════════════════════════════════════════════
    // REGISTRO DE CALIFICACIONES (ESCALA 01 AL 20 PTS) SEGÚN MOMENTO
    // ════════════════════════════════════════════════════════════════════════════
    fun construirRegistroCalificacionesBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        momentoNumero: Int = 1,
        cantidadEvaluaciones: Int = 5, // se limita a 4, 5 o 6
        seccionInfo: AsignacionSeccionBachiller? = null
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        // Only 1 to 3 get roman numerals. Any other value is printed as decimal digits, for
        // example 4 becomes "4".
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }

        // Only whitespace is trimmed. A blank anioCurso with section "A" gives "'A'", and a blank
        // section gives "5to ''".
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""

        el.agregarMarcoYPie(lienzo, cfg, "REGISTRO DE CALIFICACIONES (ESCALA 01 AL 20) • $romano MOMENTO PEDAGÓGICO")
        var curY = el.agregarCabeceraModulo(lienzo, cfg, "CONTROL DE CALIFICACIONES • $romano MOMENTO", "ESCALA: 01 A 20 PTS")

        // Identificador del aula documental
        val m = cfg.margenHoja + 8f
        val w = lienzo.ancho - m * 2f
        val h = 19f
        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "_________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        el.add(ElementoVisual.Rectangulo(m, curY, w, h, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))
        el.add(ElementoVisual.BloqueTexto(
            x = m + 8f, y = curY + 3.5f, ancho = w - 16f, alto = 12f, tamanioPt = 7.2f,
            texto = "ASIGNATURA: $txtAsig     •     AÑO: $txtAnio     •     SECCIÓN: $txtSecc     •     DOCENTE GUÍA: _____________",
            esNegrita = true, colorHex = cfg.colorTextoOscuroHex
        ))
        curY += h + 4f

        // Configurar columnas de la tabla de notas según el número de evaluaciones dinámicas (4, 5 o 6)
        val numEval = cantidadEvaluaciones.coerceIn(4, 6)
        val pesoEvalTotal = 0.40f // 40% para las evaluaciones en total
        // Width fractions of the table row: the fixed columns take 0.60 and the evaluation columns
        // share the other 0.40, so the row always totals 1.00. With numEval = 4 each gets 0.10,
        // with 5 each gets 0.08, and with 6 each gets about 0.067. A request for 3 evaluations
        // becomes 4, and one for 9 becomes 6.
        val pesoPorEval = pesoEvalTotal / numEval

        val columnasNotas = mutableListOf<Pair<String, Float>>()
        columnasNotas.add("N°" to 0.05f)
        columnasNotas.add("APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.34f)

        for (i in 1..numEval) {
            columnasNotas.add("EV. $i\n(__%)" to pesoPorEval)
        }

        columnasNotas.add("ACUM." to 0.07f)
        columnasNotas.add("RASG." to 0.06f)
        columnasNotas.add("DEF.\n01-20" to 0.08f)

        // Dibujar hoja de registro
        val hBarraEstadistica = 17f
        // Height left for the table after the header, the bottom margin and the summary bar, minus
        // 12 spare. With hDisp = 259, rows are (259 − 19) / 40 = 6 mm tall.
        val hDisp = lienzo.alto - curY - cfg.margenHoja - hBarraEstadistica - 12f
        val filas = 40
        val altoCab = 19f
        val altoFila = (hDisp - altoCab) / filas.toFloat()

        // Gives two-digit labels "01" to "40", one for each row.
        val numeracion = (1..filas).map { it.toString().padStart(2, '0') }
        el.dibujarTabla(m, curY, w, altoCab, altoFila, filas, columnasNotas, cfg, numeracion)

        // Moves past exactly the header plus 40 rows, then leaves a 4 mm gap. The summary bar
        // lands right under the table only while this matches the height dibujarTabla draws.
        curY += altoCab + (filas * altoFila) + 4f

        // Barra de resumen estadístico de la sección
        el.add(ElementoVisual.Rectangulo(m, curY, w, hBarraEstadistica, "#FFFFFF", 5f, cfg.colorSecundarioHex, 0.9f))
        el.add(ElementoVisual.BloqueTexto(
            x = m + 8f, y = curY + 3f, ancho = w - 16f, alto = 11f, tamanioPt = 6.9f,
            texto = "RESUMEN DE SECCIÓN:    INSCRITOS: [ ___ ]    •    APROBADOS (10-20 PTS): [ ___ ]    •    APLAZADOS (01-09 PTS): [ ___ ]    •    PROMEDIO: [ _____ ]",
            esNegrita = true, alineacion = TextAlign.Center, colorHex = cfg.colorTextoOscuroHex
        ))

        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - $romano Mom.)" else " ($romano Mom.)"
        return PaginaAgenda("Calificaciones$sufijoPag", el)
    }

    // ════════════════════════════════════════════════════════════════════════════
    // TRABAJO DE SUPERACIÓN PEDAGÓGICA (ART. 112 RGLOE)
    // ════════════════════════════════════════════════════════════════════════════
    fun construirSuperacionPedagogica(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        momentoNumero: Int,
        seccionInfo: AsignacionSeccionBachiller?
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        val esHorizontal = w > h

        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> momentoNumero.toString() }
        val etiquetaSeccion = if (seccionInfo != null && (seccionInfo.anioCurso.isNotBlank() || seccionInfo.seccion.isNotBlank())) {
            "${seccionInfo.anioCurso} '${seccionInfo.seccion}'".trim()
        } else ""

        el.agregarMarcoYPie(lienzo, cfg, "ACTA DE SUPERACIÓN PEDAGÓGICA • ARTÍCULO 112 RGLOE • $romano MOMENTO")

        // 1. Trazo personalizado (Draw 1) configurado en el diseño
        val path1 = cfg.draw1Path
        // The literal text "null" counts as no trace, the same as null or blank.
        val tieneDoodles = !path1.isNullOrBlank() && path1 != "null"

        // Encabezado principal
        val centroX = w / 2f
        val yInicioTitulo = if (esHorizontal) m + 6f else m + 10f

        // Título "SUPERACIÓN" como imagen, con texto de respaldo
        val wTituloMain = 190f
        val hTituloMain = 17f
        val base64TituloMain = generarImagenTituloEspecial("SUPERACIÓN", wTituloMain, hTituloMain, 12.5f, cfg = cfg, colorHex = "#1E293B")
        // A blank result means the title image was not produced. The same box then shows plain
        // text in the same font.
        if (!base64TituloMain.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - (wTituloMain / 2f), yInicioTitulo, wTituloMain, hTituloMain, base64TituloMain, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - (wTituloMain / 2f), yInicioTitulo, wTituloMain, hTituloMain, "SUPERACIÓN", 12.5f, "#1E293B", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Pill textual de recuperación
        val yBarraTitulo = yInicioTitulo + hTituloMain + 3f
        val wBarraTitulo = 230f
        val hBarraTitulo = 25f
        // A corner radius of half the height gives fully rounded ends.
        el.add(ElementoVisual.Rectangulo(
            x = centroX - wBarraTitulo / 2f,
            y = yBarraTitulo,
            ancho = wBarraTitulo,
            alto = hBarraTitulo,
            colorHex = cfg.colorPrimarioHex,
            radioEsquinaPt = hBarraTitulo / 2f
        ))
        val base64BarraRecup = generarImagenTituloEspecial("PEDAGÓGICA (ART. 112)", wBarraTitulo, hBarraTitulo, 14.5f, cfg = cfg, colorHex = "#1E293B")
        if (!base64BarraRecup.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wBarraTitulo / 2f, yBarraTitulo, wBarraTitulo, hBarraTitulo, base64BarraRecup, 0f, true))
        } else {
            // The text is shifted down 4 mm and made 4 mm shorter so it sits near the middle of
            // the pill.
            el.add(ElementoVisual.BloqueTexto(centroX - wBarraTitulo / 2f, yBarraTitulo + 4f, wBarraTitulo, hBarraTitulo - 4f, "PEDAGÓGICA (ART. 112)", 14.5f, "#1E293B", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Divisor con acento central
        val yDivisor = yBarraTitulo + hBarraTitulo + 9f
        // The two 45 mm bars span −60 to −15 and +15 to +60 around the center. This leaves a 30 mm
        // gap for the 12 mm accent.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDivisor, 45f, 1.2f, colorHex = "#1E293B", radioEsquinaPt = 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDivisor, 45f, 1.2f, colorHex = "#1E293B", radioEsquinaPt = 1f))
        el.inyectarAcentoDivisor(centroX, yDivisor, 12f, cfg = cfg, colorHex = cfg.colorSecundarioHex)

        var curY = yDivisor + 10f

        // 2. Sección de datos formales (Asignatura / Año / Sección / Momento)
        val xContent = m + 10f
        // xContent is used as the margin on both sides, so the block stays centered.
        val wContent = w - (xContent * 2)

        val txtAsig = seccionInfo?.asignatura?.takeIf { it.isNotBlank() } ?: "_____________________________"
        val txtAnio = seccionInfo?.anioCurso?.takeIf { it.isNotBlank() } ?: "___________"
        val txtSecc = seccionInfo?.seccion?.takeIf { it.isNotBlank() } ?: "_____"

        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 38f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))
        el.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = curY + 5f, ancho = wContent - 16f, alto = 12f, tamanioPt = 7.3f,
            texto = "ASIGNATURA: $txtAsig   •   AÑO: $txtAnio   •   SECCIÓN: $txtSecc   •   MOMENTO: [  $romano  ]",
            esNegrita = true, colorHex = cfg.colorTextoOscuroHex
        ))
        el.add(ElementoVisual.Rectangulo(xContent + 8f, curY + 19f, wContent - 16f, 0.5f, colorHex = cfg.colorLineaHex))
        el.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = curY + 23f, ancho = wContent - 16f, alto = 12f, tamanioPt = 7.2f,
            texto = "ACTIVIDAD / TEMA A RECUPERAR: _____________________________________________   FECHA: ___/___/_____",
            esNegrita = true, colorHex = cfg.colorTextoOscuroHex
        ))
        curY += 46f

        // 3. Tabla oficial de Registro de Acreditación de Notas (Art. 112 RGLOE)
        val hBloqueFirmas = if (esHorizontal) 56f else 68f
        // Subtracts 18 spare, which covers the 8 mm gap after the table and 10 mm of slack. Row
        // height then stretches to fill what is left, so changing hBloqueFirmas resizes the table
        // rows.
        val hDispTabla = h - curY - m - hBloqueFirmas - 18f
        val numFilas = 16
        val altoCab = 22f
        val altoFila = (hDispTabla - altoCab) / numFilas.toFloat()

        val numeracion = (1..numFilas).map { it.toString().padStart(2, '0') }
        // These fractions add up to 1.00 (0.05 + 0.16 + 0.35 + 0.08 × 3 + 0.20), so any width
        // added here must be taken from another column.
        val columnasRecuperacion = listOf(
            "N°" to 0.05f,
            "CÉDULA" to 0.16f,
            "APELLIDOS Y NOMBRES DEL ESTUDIANTE" to 0.35f,
            "NOTA\nANT." to 0.08f,
            "NUEVA\nNOTA" to 0.08f,
            "DEF.\n01-20" to 0.08f,
            "FIRMA ESTUDIANTE\nCONFORME" to 0.20f
        )
        el.dibujarTabla(xContent, curY, wContent, altoCab, altoFila, numFilas, columnasRecuperacion, cfg, numeracion)
        curY += altoCab + (numFilas * altoFila) + 8f

        // 4. Zona de firmas
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hBloqueFirmas, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f))
        // The filled header strip is added after the outlined frame so it is drawn over the
        // frame's top edge.
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorSecundarioHex, 8f))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 2.5f, wContent - 16f, 11f, "ACTA DE CIERRE Y CONFORMIDAD DEL PROCESO REMEDIAL (ART. 112)", 6.9f, cfg.colorTextoSecundarioHex, true, TextAlign.Center, "Panton Black Caps"))

        // Signature lines sit 20 mm above the bottom of the block, and their labels sit 4 mm below
        // each line.
        val yFirmas = curY + hBloqueFirmas - 20f
        // The 32 mm is 8 mm of left padding, two 8 mm gaps and 8 mm of right padding. With
        // wContent = 257, each column is 75 mm and they start at +8, +91 and +174.
        val colFirmaW = (wContent - 32f) / 3f

        // Firmas de Validación
        el.add(ElementoVisual.Rectangulo(xContent + 8f, yFirmas, colFirmaW, 0.6f, cfg.colorLineaHex))
        el.add(ElementoVisual.Rectangulo(xContent + 16f + colFirmaW, yFirmas, colFirmaW, 0.6f, cfg.colorLineaHex))
        el.add(ElementoVisual.Rectangulo(xContent + 24f + colFirmaW * 2, yFirmas, colFirmaW, 0.6f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(xContent + 8f, yFirmas + 4f, colFirmaW, 10f, "PROFESOR DEL ÁREA", 6.4f, cfg.colorTextoGrisHex, true, TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xContent + 16f + colFirmaW, yFirmas + 4f, colFirmaW, 10f, "VOCERO / TESTIGO EST.", 6.4f, cfg.colorTextoGrisHex, true, TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xContent + 24f + colFirmaW * 2, yFirmas + 4f, colFirmaW, 10f, "CONTROL DE ESTUDIOS / SELLO", 6.4f, cfg.colorTextoGrisHex, true, TextAlign.Center))

        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - $romano Mom.)" else " ($romano Mom.)"
        return PaginaAgenda("Superación Art. 112$sufijoPag", el)
    }

    // ====================================================================================================
    // ACTA DE EVALUACIÓN DE REVISIÓN (BACHILLERATO - RGLOE)
    // ====================================================================================================
    fun construirActaRevisionBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
        elementos.add(ElementoVisual.Rectangulo(centroX - (wigPill / 2f), yActual, wigPill, higPill, cfg.colorPrimarioHex, higPill / 2f))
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
        elementos.add(ElementoVisual.Rectangulo(xIzqInicio, yActual, wLineaCorta, 1.2f, "#1E293B", 1f))
        elementos.add(ElementoVisual.Rectangulo(xIzqInicio + wLineaCorta + anchoGap, yActual, wLineaCorta, 1.2f, "#1E293B", 1f))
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

        elementos.add(ElementoVisual.Rectangulo(xContent, yActual, wContent, 36f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))
        elementos.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = yActual + 4.5f, ancho = wContent - 16f, alto = 12f,
            texto = "ÁREA DE FORMACIÓN: $txtAsig     •     AÑO: $txtAnio     •     SECCIÓN: $txtSec",
            tamanioPt = 7.3f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
        ))

        // Línea divisoria interna informativa de asignatura
        elementos.add(ElementoVisual.Rectangulo(xContent + 8f, yActual + 18f, wContent - 16f, 0.5f, cfg.colorLineaHex))

        elementos.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = yActual + 22f, ancho = wContent - 16f, alto = 12f,
            texto = "FECHA DE APLICACIÓN: _____ / _____ / ________     HORA: ________     LUGAR / AULA: ________________",
            tamanioPt = 7.2f, colorHex = cfg.colorTextoOscuroHex, esNegrita = true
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

        elementos.dibujarTabla(
            x = xContent,
            y = yActual,
            anchoTotal = wContent,
            altoFilaCabecera = hCabecera,
            altoFilaDatos = hFilaDinamo,
            numFilasDatos = numFilasReales,
            columnas = colsRevision,
            cfg = cfg,
            textosPrimeraColumna = filasNumeradas
        )

        // This advance must match the height dibujarTabla occupies: the header plus all rows, then
        // an 8f gap before the jury box.
        yActual += hCabecera + (numFilasReales * hFilaDinamo) + 8f

        // 6. RECUADRO DE JURADO EXAMINADOR Y APROBACIÓN
        elementos.add(ElementoVisual.Rectangulo(xContent, yActual, wContent, hBloqueInferior, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f))
        // The header strip uses the same corner radius as the box, so it overlays the box's
        // rounded top cleanly.
        elementos.add(ElementoVisual.Rectangulo(xContent, yActual, wContent, 15f, cfg.colorSecundarioHex, 8f))
        elementos.add(ElementoVisual.BloqueTexto(
            x = xContent + 8f, y = yActual + 2.5f, ancho = wContent - 16f, alto = 11f,
            texto = "JURADO EXAMINADOR Y APROBACIÓN DE RESULTADOS", tamanioPt = 6.9f, colorHex = cfg.colorTextoSecundarioHex, esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"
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

    /**
     * Construye la Página de la Escala de Estimación (20 Puntos) para la agenda.
     */
    fun construirEscalaEstimacionBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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

        elementos.add(ElementoVisual.Rectangulo(pillX, pillY, pillWidth, pillHeight, cfg.colorPrimarioHex, pillHeight / 2f, opacidad = 0.25f))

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
                    tamanioPt = 15f,
                    colorHex = "#1E293B",
                    esNegrita = true,
                    alineacion = TextAlign.Center,
                    fuente = "Panton Black Caps"
                )
            )
        }
        currentY += pillHeight + 9f

        val lineaAcento2Width = 45f
        val separacionLineas2 = 15f
        // The two rules leave a 30-point gap around the centre accent; with centroX 300, the left
        // one spans 240–285 and the right one 315–360.
        val inicioX2 = centroX - separacionLineas2 - lineaAcento2Width

        elementos.add(ElementoVisual.Rectangulo(inicioX2, currentY, lineaAcento2Width, 1.2f, "#1E293B", 1f))
        elementos.add(ElementoVisual.Rectangulo(centroX + separacionLineas2, currentY, lineaAcento2Width, 1.2f, "#1E293B", 1f))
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

        elementos.add(ElementoVisual.Rectangulo(cardX, currentY, cardWidth, 36f, "#FFFFFF", 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1f))
        elementos.add(ElementoVisual.BloqueTexto(cardX + 8f, currentY + 4.5f, cardWidth - 16f, 12f, "ÁREA: $valAsignatura   •   AÑO: $valAnio   •   SECCIÓN: $valSeccion   •   MOMENTO: [ ___ ]", 7.3f, cfg.colorTextoOscuroHex, true))
        elementos.add(ElementoVisual.Rectangulo(cardX + 8f, currentY + 18f, cardWidth - 16f, 0.5f, cfg.colorLineaHex))
        elementos.add(ElementoVisual.BloqueTexto(cardX + 8f, currentY + 22f, cardWidth - 16f, 12f, "ACTIVIDAD / ESTRATEGIA: _____________________________________________   FECHA: ___/___/_____", 7.2f, cfg.colorTextoOscuroHex, true))
        currentY += 36f + 6f

        val criteriosAlto = 34f
        elementos.add(ElementoVisual.Rectangulo(cardX, currentY, cardWidth, criteriosAlto, "#FFFFFF", 6f, colorBordeHex = cfg.colorSecundarioHex, grosorBordePt = 0.9f))
        elementos.add(ElementoVisual.Rectangulo(cardX, currentY, cardWidth, 14f, cfg.colorSecundarioHex, 6f))
        elementos.add(ElementoVisual.BloqueTexto(cardX + 6f, currentY + 2f, cardWidth - 12f, 10f, "CRITERIOS DE EVALUACIÓN (TOTAL: 20 PUNTOS)", 6.8f, cfg.colorTextoSecundarioHex, true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))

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

        elementos.dibujarTabla(cardX, currentY, cardWidth, cabeceraTabla, altoFilaTabla, filas, columnasEscala, cfg, titulosEscala)

        // This must match the height passed to dibujarTabla so the signature line sits right under
        // the table.
        currentY += cabeceraTabla + (filas * altoFilaTabla) + 6f
        val firmaTexto = "DOCENTE EVALUADOR: __________________________________   FIRMA: ___________________   FECHA: ___/___/_____"
        elementos.add(ElementoVisual.BloqueTexto(cardX + 10f, currentY + 4f, cardWidth - 20f, 12f, firmaTexto, 7f, cfg.colorTextoGrisHex, true, TextAlign.Center))

        val tSecc = if (seccionLimpia.isNotBlank()) " ($seccionLimpia - Copia $numeroCopia)" else " ($numeroCopia)"
        return PaginaAgenda("Escala Estimación$tSecc", elementos)
    }

    fun construirListaCotejoBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
            el.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "VERIFICACIÓN DE LOGROS", 11f, "#1E293B", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Píldora
        val yPill = yBase + hTop + 3f
        val wPill = 230f
        val hPill = 25f
        el.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, cfg.colorPrimarioHex, radioEsquinaPt = hPill / 2f))
        
        val base64Pill = generarImagenTituloEspecial("LISTA DE COTEJO", wPill, hPill, 16f, "#1E293B", cfg)
        if (!base64Pill.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill))
        } else {
            // The text fallback sits 4 lower and 4 shorter than the pill so the caption lands
            // nearer its vertical centre.
            el.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, "LISTA DE COTEJO", 16f, "#1E293B", esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Divisor
        val yDiv = yPill + hPill + 9f
        // Each segment is 45 wide, so the two leave a 30-wide gap centred on centroX for the
        // accent drawn next.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", radioEsquinaPt = 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", radioEsquinaPt = 1f))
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
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hMeta1, "#FFFFFF", radioEsquinaPt = 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1f))
        
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 4.5f, wContent - 16f, 12f, 
            "ÁREA: $txtAsig   •   AÑO: $txtAnio   •   SECCIÓN: $txtSecc   •   MOMENTO: [ ___ ]", 
            7.3f, cfg.colorTextoOscuroHex, esNegrita = true))

        el.add(ElementoVisual.Rectangulo(xContent + 8f, curY + 18f, wContent - 16f, 0.5f, cfg.colorLineaHex))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, curY + 22f, wContent - 16f, 12f, 
            "PRODUCTO / RASGO A OBSERVAR: _______________________________________   FECHA: ___/___/_____", 
            7.2f, cfg.colorTextoOscuroHex, esNegrita = true))

        curY += hMeta1 + 6f

        // 4. CUADRO DE INDICADORES ULTRACOMPACTO
        val hIndicadores = 34f
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hIndicadores, "#FFFFFF", radioEsquinaPt = 6f, colorBordeHex = cfg.colorSecundarioHex, grosorBordePt = 0.9f))
        // This 14-high band is painted over the top of the box to form its header strip.
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 14f, cfg.colorSecundarioHex, radioEsquinaPt = 6f))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2f, wContent - 12f, 10f, "INDICADORES DICOTÓMICOS OBSERVABLES (4 RASGOS X 5 PTS = 20 PUNTOS)", 6.8f, cfg.colorTextoSecundarioHex, esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))

        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 18f, wContent - 12f, 12f, 
            "1: __________________ [5p]   2: __________________ [5p]   3: __________________ [5p]   4: __________________ [5p]", 
            6.8f, cfg.colorTextoOscuroHex, esNegrita = true, alineacion = TextAlign.Center))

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

        el.dibujarTabla(xContent, curY, wContent, altoCab, altoFila, numFilas, columnasCotejo, cfg, numeracion)

        curY += altoCab + numFilas * altoFila + 6f

        // 6. PIE PLANO COMPRIMIDO
        el.add(ElementoVisual.BloqueTexto(xContent + 10f, curY + 4f, wContent - 20f, 12f, 
            "DOCENTE: __________________________________   FECHA DE SOCIALIZACIÓN: ___/___/_____   FIRMA: ___________________", 
            7f, cfg.colorTextoGrisHex, esNegrita = true, alineacion = TextAlign.Center))

        // Without a section label the page name keeps only the copy number.
        val sufijoPag = if (etiquetaSeccion.isNotBlank()) " ($etiquetaSeccion - Copia $numeroCopia)" else " ($numeroCopia)"
        return PaginaAgenda("Lista Cotejo$sufijoPag", el)
    }

    fun construirPlanTemasGeneradoresBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
        el.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, cfg.colorPrimarioHex, hPill / 2f))
        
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
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1f))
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
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 36f, "#FFFFFF", 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 1.0f))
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
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hTemaGen, "#FFFFFF", 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 0.9f))
        // The header band is added after the box so it paints over the box's top 15.
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorPrimarioHex, 6f))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2.5f, wContent - 12f, 10f, "TEMA INDISPENSABLE Y TEMA GENERADOR", 6.8f, colorHex = cfg.colorTextoPrincipalHex, esNegrita = true, fuente = "Panton Black Caps"))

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
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hTejido, "#FFFFFF", 6f, colorBordeHex = cfg.colorSecundarioHex, grosorBordePt = 0.9f))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorSecundarioHex, 6f))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2.5f, wContent - 12f, 10f, 
            "TEJIDO TEMÁTICO (NUDOS PROBLEMÁTICOS E INTERROGANTES REFLEXIVAS)", 
            6.8f, colorHex = cfg.colorTextoSecundarioHex, esNegrita = true, fuente = "Panton Black Caps"))
        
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
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, hReferentes, "#FFFFFF", 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 0.9f))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xContent, curY, wContent, 15f, cfg.colorPrimarioHex, 6f))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2.5f, wContent - 12f, 10f, 
            "REFERENTES TEÓRICO-PRÁCTICOS (CONTENIDOS, LEYES, FÓRMULAS, TEORÍAS Y PROCEDIMIENTOS)", 
            6.8f, colorHex = cfg.colorTextoPrincipalHex, esNegrita = true, fuente = "Panton Black Caps"))
        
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
        el.add(ElementoVisual.Rectangulo(xContent, curY, wActividades, hDidactica, "#FFFFFF", 6f, colorBordeHex = cfg.colorSecundarioHex, grosorBordePt = 0.9f))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xContent, curY, wActividades, 14f, cfg.colorSecundarioHex, 6f))
        el.add(ElementoVisual.BloqueTexto(xContent + 6f, curY + 2f, wActividades - 12f, 10f, 
            "ACTIVIDADES DIDÁCTICAS (INICIO, DESARROLLO, CIERRE)", 
            6.6f, colorHex = cfg.colorTextoSecundarioHex, esNegrita = true, fuente = "Panton Black Caps"))
        
        // Líneas para escribir
        var yLinAct = curY + 26f
        while (yLinAct < curY + hDidactica - 6f) {
            el.add(ElementoVisual.Rectangulo(xContent + 6f, yLinAct, wActividades - 12f, 0.45f, cfg.colorLineaHex))
            yLinAct += 15f
        }

        // Bloque derecho: medios y recursos
        val xRec = xContent + wActividades + 8f
        el.add(ElementoVisual.Rectangulo(xRec, curY, wRecursos, hDidactica, "#FFFFFF", 6f, colorBordeHex = cfg.colorPrimarioHex, grosorBordePt = 0.9f))
        // ENCABEZADO DE TABLA
        el.add(ElementoVisual.Rectangulo(xRec, curY, wRecursos, 14f, cfg.colorPrimarioHex, 6f))
        el.add(ElementoVisual.BloqueTexto(xRec + 4f, curY + 2f, wRecursos - 8f, 10f, "MEDIOS Y RECURSOS", 6.6f, colorHex = cfg.colorTextoPrincipalHex, esNegrita = true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        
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

    // AgendasManager: builder for the homeroom-teacher guide sheet of the agenda,
    // with its header, signature area and table.
    // =========================================================================
    // Ficha Profesor Guía Bachiller
    // =========================================================================

    fun construirFichaProfesorGuiaBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        seccionGuia: String = "",
        profesorNombre: String = "",
        numeroCopia: Int = 1
    ): PaginaAgenda {
        val el = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja

        val esHorizontal = w > h

        val textoPie = "ORIENTACIÓN Y CONVIVENCIA • REGISTRO Y ATENCIÓN DEL PROFESOR GUÍA"
        el.agregarMarcoYPie(lienzo, cfg, textoPie)

        // -----------------------------------------------------
        // 1. ENCABEZADO
        // -----------------------------------------------------
        val hasDraw1Top = !cfg.draw1Path.takeUnless { it.isNullOrBlank() || it == "null" }.isNullOrBlank()
        // Landscape pages start the header 4 units higher than portrait ones.
        val headerTopOffset = if (esHorizontal) m + 6f else m + 10f

        val tituloW = 180f
        val tituloH = 17f
        val tituloX = (w - tituloW) / 2f
        val tituloBase64 = generarImagenTituloEspecial("ORIENTACIÓN Y CONVIVENCIA", tituloW, tituloH, 11f, "#1E293B", cfg)

        // A null or blank image result falls back to plain text in the same box.
        if (!tituloBase64.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(tituloX, headerTopOffset, tituloW, tituloH, tituloBase64, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(tituloX, headerTopOffset, tituloW, tituloH, "ORIENTACIÓN Y CONVIVENCIA", 11f, "#1E293B", true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        val pillTopOffset = headerTopOffset + tituloH + 3f

        // Píldora: "PROFESOR GUÍA"
        val pillW = 230f
        val pillH = 25f
        val pillX = (w - pillW) / 2f

        // A corner radius of half the height makes both pill ends fully round.
        el.add(ElementoVisual.Rectangulo(pillX, pillTopOffset, pillW, pillH, cfg.colorPrimarioHex, pillH / 2f, opacidad = 0.25f))

        val tituloPillBase64 = generarImagenTituloEspecial("PROFESOR GUÍA", pillW, pillH, 16f, "#1E293B", cfg)
        if (!tituloPillBase64.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(pillX, pillTopOffset, pillW, pillH, tituloPillBase64, 0f, true))
        } else {
            // The plain-text fallback is shifted down by 4 and shortened by 4 to sit lower in the
            // pill.
            el.add(ElementoVisual.BloqueTexto(pillX, pillTopOffset + 4f, pillW, pillH - 4f, "PROFESOR GUÍA", 16f, "#1E293B", true, alineacion = TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // Divisor doble línea y acento central minimalista
        val divTopOffset = pillTopOffset + pillH + 9f
        val centroX = w / 2f
        // The two 45-wide bars span centroX-60..-15 and +15..+60, leaving a 30-unit gap centred
        // for the accent drawn next.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, divTopOffset, 45f, 1.2f, "#1E293B", 1f))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, divTopOffset, 45f, 1.2f, "#1E293B", 1f))
        el.inyectarAcentoDivisor(centroX, divTopOffset, 12f, cfg.colorSecundarioHex, cfg)

        // -----------------------------------------------------
        // 2. FICHA DE IDENTIFICACIÓN DEL GRUPO TUTELADO
        // -----------------------------------------------------
        val gridTop = divTopOffset + 10f
        val xContent = m + 10f
        val wContent = w - 2 * xContent

        // Blank inputs print underscores, so the sheet can be filled in by hand.
        val txtGuia = seccionGuia.ifBlank { "____________________" }
        val txtDoc = profesorNombre.ifBlank { "____________________________________" }
        val infoY = gridTop

        val infoH = 56f
        el.add(ElementoVisual.Rectangulo(xContent, infoY, wContent, infoH, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))

        el.add(ElementoVisual.BloqueTexto(xContent + 8f, infoY + 5f, wContent - 16f, 12f,
            "DOCENTE GUÍA: $txtDoc   •   SECCIÓN TUTELADA: $txtGuia   •   AULA: [ ___ ]",
            7.3f, cfg.colorTextoOscuroHex, true))
        el.add(ElementoVisual.Rectangulo(xContent + 8f, infoY + 19f, wContent - 16f, 0.5f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(xContent + 8f, infoY + 23f, wContent - 16f, 12f,
            "VOCERO ESTUDIANTIL PRINCIPAL: _____________________________________   TELÉFONO: __________________",
            7.1f, cfg.colorTextoOscuroHex, true))
        el.add(ElementoVisual.BloqueTexto(xContent + 8f, infoY + 38f, wContent - 16f, 12f,
            "VOCERO COMITÉ DE PADRES Y REPR.: __________________________________   TELÉFONO: __________________",
            7.1f, cfg.colorTextoOscuroHex, true))

        // -----------------------------------------------------
        // 3. BITÁCORA DE ATENCIÓN A PADRES Y REPRESENTANTES (Extensa, con firmas al costado)
        // -----------------------------------------------------
        val reservaFirmasFinal = 28f
        // The table gets whatever height is left below the info box, after the bottom margin, the
        // 28-unit final signature reserve and a 12-unit gap. A taller header above therefore
        // shrinks every row.
        val focosHeight = h - (gridTop + infoH + 10f) - m - reservaFirmasFinal - 12f

        val numFilas = 10
        val headerTablaH = 22f
        // For example, a focosHeight of 222 gives (222 - 22) / 10 = 20 units per row.
        val rowH = (focosHeight - headerTablaH) / numFilas

        val columnasAtencion = listOf(
            "N°" to 0.05f,
            "FECHA" to 0.10f,
            "ESTUDIANTE" to 0.23f,
            "REPRESENTANTE / CONTACTO" to 0.22f,
            "MOTIVO DE ATENCIÓN" to 0.16f,
            "ACUERDOS / COMPROMISOS" to 0.24f
        )

        // Row numbers are padded to two digits ("01" … "10"), and three-digit counts would print
        // unpadded.
        val correlativos = (1..numFilas).map { it.toString().padStart(2, '0') }

        el.dibujarTabla(
            x = xContent, y = gridTop + infoH + 10f, anchoTotal = wContent,
            altoFilaCabecera = headerTablaH, altoFilaDatos = rowH, numFilasDatos = numFilas,
            columnas = columnasAtencion, cfg = cfg, textosPrimeraColumna = correlativos
        )

        // Calcular el ancho y la ubicación de la última columna (Acuerdos)
        val totalPesos = columnasAtencion.sumOf { it.second.toDouble() }.toFloat()
        // Index 5 and take(5) assume the agreements column is last in columnasAtencion, so
        // reordering the columns moves the signature lines into the wrong column.
        val widthColAcuerdos = (columnasAtencion[5].second / totalPesos) * wContent
        // Widths are divided by the weight total, so they still fill wContent if the weights stop
        // summing to 1; with wContent 500 this column starts at xContent + 380 and is 120 wide.
        val colAcuerdosInicioX = xContent + ((columnasAtencion.take(5).sumOf { it.second.toDouble() }.toFloat() / totalPesos) * wContent)

        // Dibujar líneas de firma pegadas a la derecha dentro de cada fila de la bitácora
        for (f in 0 until numFilas) {
            // Despite its name, this is the bottom edge of row f, so the signature line sits 8
            // units above the row's bottom and its caption sits just below that line.
            val rowYCentro = gridTop + infoH + 10f + headerTablaH + (f + 1) * rowH
            el.add(ElementoVisual.Rectangulo(
                x = colAcuerdosInicioX + 8f,
                y = rowYCentro - 8f,
                ancho = widthColAcuerdos - 16f,
                alto = 0.4f,
                colorHex = cfg.colorLineaHex
            ))
            el.add(ElementoVisual.BloqueTexto(
                x = colAcuerdosInicioX + 6f,
                y = rowYCentro - 7.5f,
                ancho = widthColAcuerdos - 12f,
                alto = 7f,
                texto = "Firma del Representante",
                tamanioPt = 5.2f,
                colorHex = cfg.colorTextoGrisHex,
                alineacion = TextAlign.Center
            ))
        }

        // -----------------------------------------------------
        // 4. CIERRE DOCUMENTAL Y FIRMAS FINALES
        // -----------------------------------------------------
        val vfTop = gridTop + infoH + 10f + headerTablaH + numFilas * rowH + 8f

        // The content width minus a 24-unit gap is split into two equal signature columns.
        val colFirmaW = (wContent - 24f) / 2f
        // Línea para Docente Guía
        el.add(ElementoVisual.Rectangulo(xContent + 12f, vfTop + 12f, colFirmaW - 24f, 0.6f, cfg.colorLineaHex))
        // Línea para Autoridad OBE
        el.add(ElementoVisual.Rectangulo(xContent + colFirmaW + 12f, vfTop + 12f, colFirmaW - 24f, 0.6f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(xContent + 12f, vfTop + 14f, colFirmaW - 24f, 11f, "PROFESOR GUÍA RESPONSABLE", 6.8f, cfg.colorTextoGrisHex, true, alineacion = TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xContent + colFirmaW + 12f, vfTop + 14f, colFirmaW - 24f, 11f, "DPTO. DE ORIENTACIÓN Y BIENESTAR (OBE)", 6.8f, cfg.colorTextoGrisHex, true, alineacion = TextAlign.Center))

        // With a section the title reads, for example, " (7A - Copia 2)"; without one it reads "
        // (2)".
        val sufijo = if (seccionGuia.isNotBlank()) " ($seccionGuia - Copia $numeroCopia)" else " ($numeroCopia)"

        return PaginaAgenda("Ficha Profesor Guía$sufijo", el)
    }

    /**
     * Ensambla la página de resumen estadístico del consejo de sección.
     */
    fun construirEstadisticasBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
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
            el.add(ElementoVisual.BloqueTexto(w/2f - ancho2T/2f, yTitulo1, ancho2T, alto2T, "CONSEJO DE SECCIÓN", 11f, "#1E293B", esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // "RESUMEN ESTADÍSTICO" — píldora compacta
        val yTitulo2 = yTitulo1 + alto2T + 3f
        val ancho3T = 230f
        val alto3T = 25f

        // A corner radius of half the height rounds the ends fully into a pill.
        el.add(ElementoVisual.Rectangulo(w/2f - ancho3T/2f, yTitulo2, ancho3T, alto3T, cfg.colorPrimarioHex, alto3T/2f, opacidad = 0.25f))

        val base643 = generarImagenTituloEspecial("RESUMEN ESTADÍSTICO", ancho3T, alto3T, 15f, "#1E293B", cfg)
        if (!base643.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(w/2f - ancho3T/2f, yTitulo2, ancho3T, alto3T, base643, 0f, true))
        } else {
            // The fallback text is moved down 4 and shortened by 4, so it stays inside the pill.
            el.add(ElementoVisual.BloqueTexto(w/2f - ancho3T/2f, yTitulo2 + 4f, ancho3T, alto3T - 4f, "RESUMEN ESTADÍSTICO", 15f, "#1E293B", esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, fuente = "Panton Black Caps"))
        }

        // 3. Divisor de llaves
        val yPos2 = yTitulo2 + alto3T + 9f
        // The two 45-wide bars span -60..-15 and +15..+60 around the centre, leaving a 30-wide gap
        // for the accent drawn at w/2.
        el.add(ElementoVisual.Rectangulo(w/2f - 60f, yPos2, 45f, 1.2f, "#1E293B", radioEsquinaPt = 1f))
        el.add(ElementoVisual.Rectangulo(w/2f + 15f, yPos2, 45f, 1.2f, "#1E293B", radioEsquinaPt = 1f))
        el.inyectarAcentoDivisor(w/2f, yPos2, 12f, cfg.colorSecundarioHex, cfg)

        // 4. Bloque de metadatos de identificación institucional
        val y2 = yPos2 + 10f
        val contX = m + 8f
        val contAnc = w - (contX * 2f)

        val txtDoc = if (docenteNombre.isNotBlank()) docenteNombre else "____________________________________"
        val txtAsig = if (asignatura.isNotBlank()) asignatura else "______________________________"

        el.add(ElementoVisual.Rectangulo(contX, y2, contAnc, 36f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f))
        el.add(ElementoVisual.BloqueTexto(contX + 8f, y2 + 4.5f, contAnc - 16f, 12f, "PROFESOR(A): $txtDoc   •   ÁREA / ASIGNATURA: $txtAsig", 7.3f, cfg.colorTextoOscuroHex, esNegrita = true))

        el.add(ElementoVisual.Rectangulo(contX + 8f, y2 + 18f, contAnc - 16f, 0.5f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(contX + 8f, y2 + 22f, contAnc - 16f, 12f, "MOMENTO PEDAGÓGICO: [  $romano MOMENTO  ]     •     AÑO ESCOLAR: $anioEscolar     •     ESCALA: 01 AL 20 PUNTOS", 7.2f, cfg.colorTextoOscuroHex, esNegrita = true))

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

        el.dibujarTabla(contX, y3, contAnc, altTitTabla, altCel, filas, cabeceraTabla, cfg, numeracion)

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
                    x = xColCursoSeccion + 2f,
                    y = rowTopY + (altCel / 2f) - 5f,
                    ancho = wColCursoSeccion - 4f,
                    alto = 11f,
                    texto = textoCurso,
                    tamanioPt = 7.3f,
                    colorHex = cfg.colorTextoOscuroHex,
                    esNegrita = true,
                    alineacion = androidx.compose.ui.text.style.TextAlign.Center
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
        el.add(ElementoVisual.Rectangulo(contX, yFinal, wLeyendas, hFooter, "#FFFFFF", 8f, cfg.colorSecundarioHex, 1f))
        el.add(ElementoVisual.Rectangulo(contX, yFinal, wLeyendas, 15f, cfg.colorSecundarioHex, 8f))
        el.add(ElementoVisual.BloqueTexto(contX + 8f, yFinal + 2.5f, wLeyendas - 16f, 11f, "DISTRIBUCIÓN CUANTITATIVA POR ESCALAS", 6.9f, cfg.colorTextoSecundarioHex, esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, fuente = "Panton Black Caps"))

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
            el.add(ElementoVisual.BloqueTexto(contX + 8f, curYRange, wLeyendas - 16f, 11f, txt, 7.1f, cfg.colorTextoOscuroHex, esNegrita = true))
            curYRange += stepSpace
        }

        // b) Recuadro derecho (Entrega y Recepción Oficial)
        val xAcuse = contX + wLeyendas + espaciado
        el.add(ElementoVisual.Rectangulo(xAcuse, yFinal, wAcuse, hFooter, "#FFFFFF", 8f, cfg.colorPrimarioHex, 1f))
        el.add(ElementoVisual.Rectangulo(xAcuse, yFinal, wAcuse, 15f, cfg.colorPrimarioHex, 8f))
        el.add(ElementoVisual.BloqueTexto(xAcuse + 6f, yFinal + 2.5f, wAcuse - 12f, 11f, "ENTREGA Y RECEPCIÓN OFICIAL", 6.9f, cfg.colorTextoPrincipalHex, esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, fuente = "Panton Black Caps"))

        val yFirmas = yFinal + hFooter - 24f
        // Subtracting 24 leaves 8 at the left edge, 8 between the two signature lines and 8 at the
        // right edge.
        val anchoF = (wAcuse - 24f) / 2f

        el.add(ElementoVisual.Rectangulo(xAcuse + 8f, yFirmas, anchoF, 0.6f, cfg.colorLineaHex))
        el.add(ElementoVisual.Rectangulo(xAcuse + 16f + anchoF, yFirmas, anchoF, 0.6f, cfg.colorLineaHex))

        el.add(ElementoVisual.BloqueTexto(xAcuse + 8f, yFinal + hFooter - 24f + 3f, anchoF, 18f, "DOCENTE DEL ÁREA\nFIRMA", 6.2f, cfg.colorTextoGrisHex, esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xAcuse + 16f + anchoF, yFinal + hFooter - 24f + 3f, anchoF, 18f, "CONTROL DE ESTUDIOS\nRECIBIDO / SELLO", 6.2f, cfg.colorTextoGrisHex, esNegrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center))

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
        cfg: ConfigDisenoAgenda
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

    /**
     * Devuelve el par [NombreFuente, ColorHex] según el tipo de marco configurado;
     * en los marcos mixtos alterna entre ambos doodles según el índice.
     */
    private fun dibujarMarcoSegunConfigResolverDoodle(
        cfg: ConfigDisenoAgenda,
        p1: String,
        p2: String,
        indice: Int
    ): Pair<String, String> {
        // The two single-doodle types always return the same name and color whatever the index.
        return when (cfg.tipoMarco) {
            TipoMarcoAgenda.DOODLE_SOLO_DRAW1 -> p1 to cfg.colorDraw1Hex
            TipoMarcoAgenda.DOODLE_SOLO_DRAW2 -> p2 to cfg.colorDraw2Hex
            else -> if (indice % 2 == 0) p1 to cfg.colorDraw1Hex else p2 to cfg.colorDraw2Hex
        }
    }

    data class MesAsistenciaEscolar(val nombre: String, val numero: Int, val anio: Int)

    // ==========================================
    // AYUDANTES DE DIBUJO
    // ==========================================

    /**
     * Dibuja un bloque de formulario con cabecera de color y campos pautados; devuelve su altura total.
     */
    private fun dibujarBloqueFormulario(
        cfg: ConfigDisenoAgenda,
        el: MutableList<ElementoVisual>,
        xBloque: Float,
        yBloque: Float,
        anchoBloque: Float,
        tituloBloque: String,
        campos: List<String>,
        usarColorSecundario: Boolean,
        altoFila: Float = 20f
    ): Float {
        val colorHeader = if (usarColorSecundario) cfg.colorSecundarioHex else cfg.colorPrimarioHex
        val colorTextHeader = if (usarColorSecundario) cfg.colorTextoSecundarioHex else cfg.colorTextoPrincipalHex

        // Altura: cabecera (24pt) + filas + margen inferior (4pt)
        val altoTotal = 24f + (campos.size * altoFila) + 4f

        // Contenedor principal con borde fino
        el.add(ElementoVisual.Rectangulo(xBloque, yBloque, anchoBloque, altoTotal, "#FFFFFF", 9f, colorHeader, 1f))

        // Banda de título de 19pt
        el.add(ElementoVisual.Rectangulo(xBloque, yBloque, anchoBloque, 19f, colorHeader, 9f))
        el.add(ElementoVisual.BloqueTexto(xBloque + 8f, yBloque + 3.5f, anchoBloque - 16f, 13f, tituloBloque, 8f, colorTextHeader, true, fuente = "Panton Black Caps"))

        /**
         * Fields start 24pt down, 5pt below the 19pt title band.
         */
        var curY = yBloque + 24f
        campos.forEach { campo ->
            // Rótulo independiente superior
            el.add(ElementoVisual.BloqueTexto(xBloque + 8f, curY, anchoBloque - 16f, 13f, campo, 7.8f, cfg.colorTextoOscuroHex, true))
            // Pauta bajo el rótulo
            el.add(ElementoVisual.Rectangulo(xBloque + 8f, curY + 13.5f, anchoBloque - 16f, 0.6f, cfg.colorLineaHex, 0f))
            curY += altoFila
        }

        return altoTotal
    }

    /**
     * Columna de efemérides agrupadas por mes, con cabecera que alterna color primario y secundario.
     */
    private fun compilarColumna(
        cfg: ConfigDisenoAgenda,
        el: MutableList<ElementoVisual>,
        xBase: Float,
        startY: Float,
        colW: Float,
        meses: List<Map.Entry<String, List<String>>>,
        offsetIndice: Int,
        pasoLinea: Float,
        tamFuenteItem: Float
    ) {
        var yActual = startY
        meses.forEachIndexed { idxMes, entrada ->
            val (mes, lista) = entrada
            // The 18pt covers the 14pt header band plus spacing, with items from 17pt down.
            // Example: 4 items with pasoLinea 9 give 18+36+4=58.
            val altoCaja = 18f + (lista.size * pasoLinea) + 4f
            // offsetIndice shifts the primary/secondary alternation, so a column given offset 3
            // starts with the secondary color.
            val esPrimario = (idxMes + offsetIndice) % 2 == 0

            val colorPildora = if (esPrimario) cfg.colorPrimarioHex else cfg.colorSecundarioHex
            val colorTextoPildora = if (esPrimario) cfg.colorTextoPrincipalHex else cfg.colorTextoSecundarioHex

            // Container goes in first and the header band with the same radius is drawn over its
            // top, so their rounded corners coincide.
            el.add(ElementoVisual.Rectangulo(xBase, yActual, colW, altoCaja, "#FFFFFF", 6f, cfg.colorLineaHex, 0.7f, bloqueado = true))
            el.add(ElementoVisual.Rectangulo(xBase, yActual, colW, 14f, colorPildora, 6f, bloqueado = true))
            el.add(ElementoVisual.BloqueTexto(xBase + 6f, yActual + 2f, colW - 12f, 10f, mes.uppercase(), 7f, colorTextoPildora, true, TextAlign.Center,  "Panton Black Caps"))

            var yTexto = yActual + 17f
            lista.forEach { item ->
                el.add(ElementoVisual.BloqueTexto(xBase + 5f, yTexto, colW - 10f, pasoLinea, "• $item", tamFuenteItem, cfg.colorTextoOscuroHex, false))
                yTexto += pasoLinea
            }
            // 6pt gap between month boxes; the 58pt box above puts the next one 64pt lower.
            yActual += altoCaja + 6f
        }
    }

    /**
     * Dibuja un bloque con cabecera de color y líneas pautadas a intervalo fijo.
     */
    private fun dibujarBloqueConLineasUniforme(
        el: MutableList<ElementoVisual>,
        cfg: ConfigDisenoAgenda,
        x: Float, y: Float, ancho: Float, alto: Float,
        titulo: String,
        colorHeaderHex: String,
        pautaFija: Float
    ) {
        // Borde general redondeado
        el.add(ElementoVisual.Rectangulo(x, y, ancho, alto, "#FFFFFF", 8f, colorHeaderHex, 0.9f, bloqueado = true))

        // Franja del título de sección
        el.add(ElementoVisual.Rectangulo(x, y, ancho, 17f, colorHeaderHex, 8f, bloqueado = true))
        el.add(ElementoVisual.BloqueTexto(x + 8f, y + 3f, ancho - 16f, 12f, titulo, 7.5f, "#FFFFFF", true, TextAlign.Left, "Panton Black Caps"))

        // Líneas de pauta a intervalo fijo bajo la cabecera, dejando 5pt libres al final
        var yLinea = y + 17f + pautaFija
        // pautaFija must be positive or this loop never ends. Example: y=0, alto=100, pautaFija=15
        // gives lines at 32, 47, 62, 77 and 92; 107 passes the 95 limit.
        while (yLinea <= (y + alto - 5.0f)) {
            el.add(ElementoVisual.Rectangulo(x + 8f, yLinea, ancho - 16f, 0.6f, cfg.colorLineaHex))
            yLinea += pautaFija
        }
    }

    // ==========================================
    // CABECERA Y FONDO DE LA PROGRAMACIÓN SEMANAL
    // ==========================================
    private fun dibujarCabeceraYFondo(
        lienzo: DimensionLienzo,
        el: MutableList<ElementoVisual>,
        cfg: ConfigDisenoAgenda,
        copiaNum: Int,
        esDiseñoPar: Boolean,
        esSegundaPagina: Boolean,
        tamRacimoFijo: Float,
        w: Float,
        h: Float,
        esHorizontal: Boolean
    ) {
        // 1. Fondo translúcido de la sección
        el.aplicarFondoTranslúcidoSeccion(lienzo, cfg, copiaNum)

        // 2. Racimos decorativos en las cuatro esquinas
        el.dibujarRacimoDecorativo(55f, 55f, tamRacimoFijo, cfg, false, false)            // Arriba-izquierda
        el.dibujarRacimoDecorativo(w - 55f, 55f, tamRacimoFijo, cfg, true, true)          // Arriba-derecha
        el.dibujarRacimoDecorativo(55f, h - 55f, tamRacimoFijo, cfg, true, false)         // Abajo-izquierda
        el.dibujarRacimoDecorativo(w - 55f, h - 55f, tamRacimoFijo, cfg, false, true)     // Abajo-derecha

        // 3. Títulos centrales y decoración horizontal inferior
        val centroX = w / 2f

        // Los títulos se insertan como imagen base64; si no se genera, se dibujan como texto
        val yBase = if (esHorizontal) 16f else 34f // Margen distinto según orientación

        val tituloProg = "PROGRAMACIÓN"
        val tamProg = 15f
        val base64Prog = generarImagenTituloEspecial(tituloProg, 180f, 22f, tamProg, "#1E293B", cfg)

        // A null or blank image falls back to text, set 3pt lower to match the image's vertical
        // position.
        if (!base64Prog.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - 90f, yBase, 180f, 22f, base64Prog, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - 90f, yBase + 3f, 180f, 20f, tituloProg, tamProg, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }

        val tituloSemanal = "SEMANAL"
        val tamSemanal = 26f
        val anchoSem = 210f

        val ySemanal = yBase + 24f
        // The 25%-opacity pill is added before the title so it sits behind it; radius 19 on a 38pt
        // height makes the ends fully round.
        el.add(ElementoVisual.Rectangulo(centroX - anchoSem / 2f, ySemanal, anchoSem, 38f, if (esDiseñoPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex, radioEsquinaPt = 19f, opacidad = 0.25f, bloqueado = true))

        val base64Sem = generarImagenTituloEspecial(tituloSemanal, anchoSem, 38f, tamSemanal, "#1E293B", cfg)
        if (!base64Sem.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(centroX - anchoSem / 2f, ySemanal, anchoSem, 38f, base64Sem, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - anchoSem / 2f, ySemanal + 6f, anchoSem, 26f, tituloSemanal, tamSemanal, "#1E293B", true, TextAlign.Center, "Panton Black Caps"))
        }

        // Etiqueta secundaria "DE CLASES" si es segunda página
        val yDiv = if (esSegundaPagina) {
            val ySub = ySemanal + 44f
            el.add(ElementoVisual.BloqueTexto(centroX - 80f, ySub, 160f, 14f, "DE CLASES", 10f, "#1E293B", true, TextAlign.Center))
            ySub + 20f
        } else {
            ySemanal + 56f
        }

        // 4. Líneas divisorias a ambos lados y acento central
        el.add(ElementoVisual.Rectangulo(centroX - 70f, yDiv, 50f, 1.2f, "#1E293B", 1f, bloqueado = true))
        el.add(ElementoVisual.Rectangulo(centroX + 20f, yDiv, 50f, 1.2f, "#1E293B", 1f, bloqueado = true))

        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        // 5. Campos de semana y fechas en tres columnas iguales
        val yCampos = yDiv + 16f
        // Example: w=600 gives 450, capped to 420, so each of the three columns is 140pt wide; gap
        // is the column width, not a spacing.
        val wCampos = (w * 0.75f).coerceAtMost(420f)
        val xCampos = centroX - (wCampos / 2f)
        val gap = wCampos / 3f

        el.add(ElementoVisual.BloqueTexto(xCampos, yCampos, gap, 12f, "SEMANA: ________________", 8f, "#1E293B", true, TextAlign.Left))
        el.add(ElementoVisual.BloqueTexto(xCampos + gap, yCampos, gap, 12f, "DEL: ________________", 8f, "#1E293B", true, TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xCampos + (gap * 2), yCampos, gap, 12f, "AL: ________________", 8f, "#1E293B", true, TextAlign.Right))
    }

    private fun dibujarBloque(el: MutableList<ElementoVisual>, cfg: ConfigDisenoAgenda, x: Float, y: Float, ancho: Float, alto: Float, titulo: String, colorBase: String, colorText: String) {
        el.add(ElementoVisual.Rectangulo(x, y, ancho, alto, "#FFFFFF", 8f, colorBase, 1f, bloqueado = true))
        el.add(ElementoVisual.Rectangulo(x, y, ancho, 16f, colorBase, 8f, bloqueado = true))
        el.add(ElementoVisual.BloqueTexto(x + 8f, y + 3f, ancho - 16f, 12f, titulo, 6.8f, colorText, true, fuente = "Panton Black Caps"))

        var lY = y + 30f
        // Lines start 30pt below the top, step 15pt and stop strictly before 6pt from the bottom.
        // With alto=80 the limit is 74, so lines fall at 30, 45 and 60.
        while (lY < (y + alto - 6f)) {
            el.add(ElementoVisual.Rectangulo(x + 10f, lY, ancho - 20f, 0.6f, cfg.colorLineaHex))
            lY += 15f
        }
    }
}
