/*
 * Builds a one-page certificate as a list of positioned visual elements on a fixed 800 by 458
 * canvas. compilarCertificado reads the design state and fills blank fields with placeholders. It
 * asks generarParrafoSegunOpcion for the body text, then runs one branch per template style that
 * appends backgrounds, vector decorations, texts, rules and an optional logo and signature. Logo
 * sizing goes through calcularDimensionesLogoFit, which reads the pixel size from the Base64 image
 * header via obtenerDimensionesImagenBase64, and the medal rosette path comes from
 * generarPathRosetaDentada. The only shared state is the canvas size in lienzoCertificado; each
 * call builds a fresh element list.
 */
package com.solnorio.obtatec

import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.productos.agendas.DimensionLienzo
import com.solnorio.obtatec.productos.agendas.ElementoVisual
import com.solnorio.obtatec.productos.agendas.PaginaAgenda
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Holds no state besides lienzoCertificado, whose width and height (800 and 458) set the page
 * size, every centering expression such as (w - logoW) / 2 and the view box of every full-canvas
 * vector path.
 */
object MotorCertificadosLocal {

    // Dimensiones internas proporcionadas
    val lienzoCertificado = DimensionLienzo(800f, 458f)

    /**
     * Genera el párrafo descriptivo del certificado según la opción de texto elegida.
     */
    private fun generarParrafoSegunOpcion(
        estado: EstadoDisenoCertificado,
        cedulaTxt: String,
        cursoTxt: String,
        empTxt: String,
        modTxt: String
    ): String {
        // Chooses one of three fixed wordings by estado.opcionTexto and builds each as a list of
        // lines joined with newline characters, so the line breaks are set here. The cedula,
        // course, business and modality strings arrive already trimmed, defaulted and uppercased
        // by compilarCertificado, and the final uppercase() also covers the fixed wording. The
        // when has no else branch and returns a value, so it must list every option: a new option
        // needs its own branch here.
        return when (estado.opcionTexto) {
            OpcionTextoCertificado.OPCION_1 -> {
                // Only the first line depends on incluirCedula. With it set, the ID number is
                // quoted; without it, the line is a sentence start that reads without the number.
                // The other four lines are the same either way.
                val linea1 = if (estado.incluirCedula) {
                    "TITULAR DE LA CÉDULA DE IDENTIDAD $cedulaTxt, POR SU DEDICACIÓN, INICIATIVA Y EL TIEMPO"
                } else {
                    "POR SU DESTACADA DEDICACIÓN, INICIATIVA Y EL TIEMPO"
                }
                // With course "EXCEL" and modality "ASINCRÓNICA", the second line ends in
                // "MODALIDAD ASINCRÓNICA:" and the third line opens with "EXCEL,".
                listOf(
                    linea1,
                    "INVERTIDO EN LA EXPERIENCIA DE APRENDIZAJE DEL CURSO EN MODALIDAD $modTxt:",
                    "$cursoTxt, UN PROGRAMA DE ESTUDIO AUTOGESTIONADO, DISEÑADO, PRODUCIDO Y FACILITADO",
                    "POR EL GRUPO DE FORMADORES INDEPENDIENTES $empTxt, RECONOCIENDO SU",
                    "GENUINO INTERÉS POR LA ACTUALIZACIÓN Y ADQUISICIÓN DE CONOCIMIENTOS."
                ).joinToString("\n").uppercase()
            }

            OpcionTextoCertificado.OPCION_2 -> {
                // This is the shortest wording, at three lines: the course goes in the second
                // line, and the modality and business go together in the third.
                val linea1 = if (estado.incluirCedula) {
                    "DE LA CÉDULA $cedulaTxt POR HABER PARTICIPADO"
                } else {
                    "POR HABER PARTICIPADO SATISFACTORIAMENTE"
                }
                listOf(
                    linea1,
                    "EN EL CURSO DE $cursoTxt",
                    "EN MODALIDAD $modTxt A TRAVÉS DE LOS SERVICIOS EN LÍNEA DE $empTxt."
                ).joinToString("\n").uppercase()
            }

            OpcionTextoCertificado.OPCION_3 -> {
                // Uses the same cedula switch as the other options. Without the ID, the opening
                // line is a full sentence start about completing and passing the program.
                val linea1 = if (estado.incluirCedula) {
                    "PORTADOR(A) DEL DOCUMENTO DE IDENTIDAD $cedulaTxt, POR HABER CULMINADO CON ÉXITO"
                } else {
                    "POR HABER CULMINADO Y APROBADO CON ÉXITO"
                }
                listOf(
                    linea1,
                    "EL PROGRAMA DE CAPACITACIÓN PROFESIONAL EN $cursoTxt,",
                    "CUMPLIENDO CON TODOS LOS REQUISITOS ACADÉMICOS EN MODALIDAD $modTxt",
                    "AVALADO E IMPARTIDO POR $empTxt."
                ).joinToString("\n").uppercase()
            }
        }
    }

    /**
     * Compila el certificado como una lista de elementos visuales sobre el lienzo,
     * según la plantilla elegida.
     */
    fun compilarCertificado(estado: EstadoDisenoCertificado): List<PaginaAgenda> {
        // Elements are only ever appended, and the returned page carries no z-order field. The
        // list order is therefore the only layering information: backgrounds come first and texts
        // after the shapes they sit on, so moving an add call changes which shape lies over which.
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzoCertificado.ancho
        val h = lienzoCertificado.alto
        // Integer copies of the canvas size (800 and 458) are interpolated into the path strings,
        // so "$viewBoxW" prints as 800 rather than 800.0. They are also passed as the view box, so
        // path coordinates are written in the same units as x, y, ancho and alto.
        val viewBoxW = w.toInt()
        val viewBoxH = h.toInt()

        // The primary and dark hex colors from the state are used unchanged; each template mixes
        // them with fixed hex values.
        val cPrim = estado.colorPrimarioHex
        val cOsc = estado.colorOscuroHex

        // Each free-text field is trimmed and, if blank, replaced by a fixed placeholder, so a
        // half-filled form still yields a complete certificate. Every field except the student
        // name is uppercased, so the name keeps the case the user typed.
        val nombreMostrado = estado.nombreEstudiante.trim().ifBlank { "Nombre y Apellido" }
        val cedulaTxt = estado.cedulaEstudiante.trim().ifBlank { "V-00.000.000" }.uppercase()
        val cursoTxt = estado.nombreCurso.trim().ifBlank { "NOMBRE DEL CURSO" }.uppercase()
        val empTxt = estado.emprendimiento.trim().ifBlank { "NUESTRA ACADEMIA" }.uppercase()
        val modTxt = estado.modalidadCurso.trim().ifBlank { "ASINCRÓNICA" }.uppercase()
        // The date falls back to obtenerFechaActualFormatada() only when fechaEmision is blank. A
        // typed date is kept as given text, only trimmed and uppercased.
        val fechaTxt = estado.fechaEmision.trim().ifBlank { obtenerFechaActualFormatada() }.uppercase()

        // These title and subtitle defaults apply to every template. ONDAS_ELEGANTES and
        // CLASICO_SERIF later spread them out character by character.
        val tituloSup = estado.tituloCertificado.trim().ifBlank { "CERTIFICADO" }.uppercase()
        val subtituloSup = estado.subtituloCertificado.trim().ifBlank { "DE PARTICIPACIÓN" }.uppercase()
        
        // The paragraph is built once from the already normalized values and reused unchanged by
        // whichever template runs.
        val parrafoFinal = generarParrafoSegunOpcion(estado, cedulaTxt, cursoTxt, empTxt, modTxt)
        // This is the raw logo string. Each template checks incluirLogo and that the string is
        // non-blank before using it, and passes it through calcularDimensionesLogoFit, which
        // decodes it again on every call.
        val logoBase64 = estado.logoBase64

        // There is one branch per template style, and POLIGONOS_3D and MODO_DARK share one. Every
        // branch places elements at absolute coordinates tuned for the 800 by 458 canvas, so
        // changing lienzoCertificado moves only the expressions written in terms of w and h.
        when (estado.estiloPlantilla) {
            // Drawing order: a pale background, an optional faint triangle, and paired wave shapes
            // at the top left, top right and bottom. Then come a centered logo, a letter-spaced
            // title, a subtitle flanked by rules, a dark pill, the student name, the paragraph, an
            // optional signature and the date at the foot.
            EstiloPlantillaCertificado.ONDAS_ELEGANTES -> {
                // Fondo Base Ultra-Claro (F2F2F2)
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        colorHex = "#F2F2F2"
                    )
                )

                // This optional triangle at 45% opacity is added right after the background, so
                // every later shape is listed above it.
                if (estado.mostrarMallaFondo) {
                    elementos.add(
                        ElementoVisual.DoodleVector(
                            x = 0f, y = 0f, ancho = w, alto = h,
                            pathData = "M 180 0 L 620 0 L 400 220 Z",
                            viewW = viewBoxW, viewH = viewBoxH,
                            colorHex = "#E5E7EB", opacidad = 0.45f
                        )
                    )
                }

                // Sombras profundas bajo las ondas (Grises / Carbón)
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 0 L 345 0 Q 210 62 0 14 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#D4D4D8", opacidad = 1f
                    )
                )
                // Each wave is a pair: a lighter or white shape first, then a slightly smaller
                // shape in a darker color with a similar outline, leaving a thin band of the first
                // along the curve. Here the #D4D4D8 shape reaches x 345 and the #2B2B2B one
                // reaches x 330.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 0 L 330 0 Q 200 54 0 9 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#2B2B2B", opacidad = 1f
                    )
                )

                // Cabecera Superior Derecha con Ondas - Profundidad
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 150 0 L $viewBoxW 0 L $viewBoxW 52 Q 520 96 150 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#FFFFFF", opacidad = 1f
                    )
                )
                // The primary-colored wave starts 14 units to the right of the white one (164
                // against 150) and meets the right edge 8 units higher (44 against 52), leaving a
                // white rim along its curve.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 164 0 L $viewBoxW 0 L $viewBoxW 44 Q 525 88 164 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )
                // Superponiendo profundidad superior derecha
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 395 0 L $viewBoxW 0 L $viewBoxW 26 Q 620 44 395 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#FFFFFF", opacidad = 1f
                    )
                )
                // The inner dark wave is offset from its white partner by 17 units along the top
                // edge (412 against 395) and 6 units at the right edge (20 against 26).
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 412 0 L $viewBoxW 0 L $viewBoxW 20 Q 625 38 412 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cOsc, opacidad = 1f
                    )
                )

                // Cabecera Inferior Derecha con Ondas - Profundidad
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 455 $viewBoxH L $viewBoxW $viewBoxH L $viewBoxW 442 Q 590 396 455 $viewBoxH Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#D4D4D8", opacidad = 1f
                    )
                )
                // This is the bottom-right pair. The charcoal shape starts 15 units further right
                // (470 against 455) and meets the right edge 6 units lower (448 against 442) than
                // the grey one.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 470 $viewBoxH L $viewBoxW $viewBoxH L $viewBoxW 448 Q 600 404 470 $viewBoxH Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#2B2B2B", opacidad = 1f
                    )
                )
                // Capas superiores inferiores
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 406 Q 280 362 650 $viewBoxH L 0 $viewBoxH Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#FFFFFF", opacidad = 1f
                    )
                )
                // In the bottom-left layers, each colored shape starts a few units lower and ends
                // a few units further left than the white shape before it: 414 and 636 against 406
                // and 650, then 438 and 388 against 432 and 405.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 414 Q 275 370 636 $viewBoxH L 0 $viewBoxH Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 432 Q 180 414 405 $viewBoxH L 0 $viewBoxH Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#FFFFFF", opacidad = 1f
                    )
                )
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 438 Q 175 420 388 $viewBoxH L 0 $viewBoxH Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cOsc, opacidad = 1f
                    )
                )

                // Logo Institucional (si el usuario lo activó)
                var offsetY = 0f
                // The logo is placed only when incluirLogo is set and the string is non-blank.
                // Otherwise offsetY stays 0 and the central texts keep their base positions.
                if (estado.incluirLogo && !logoBase64.isNullOrBlank()) {
                    val logoMaxW = 140f
                    val logoMaxH = 46f
                    // The logo is fitted inside a 140 by 46 slot. A 400 by 100 logo has aspect 4
                    // and becomes 140 by 35; a square logo is limited by height to 46 by 46.
                    val (logoW, logoH) = calcularDimensionesLogoFit(logoBase64, logoMaxW, logoMaxH)
                    // The logo is centered horizontally and also vertically within the 46-unit
                    // slot that starts at y 24. For the 140 by 35 case, x is (800 - 140) / 2 = 330
                    // and y is 24 + (46 - 35) / 2 = 29.5.
                    val logoX = (w - logoW) / 2f
                    val logoY = 24f + (logoMaxH - logoH) / 2f

                    elementos.add(
                        ElementoVisual.Imagen(
                            x = logoX, y = logoY, ancho = logoW, alto = logoH,
                            base64 = logoBase64
                        )
                    )
                    // The title, subtitle and pill move down the full 14 units. The name and its
                    // rule move only half, 7 units, and the paragraph, signature and date do not
                    // move at all.
                    offsetY = 14f // Desplazar textos centrales hacia abajo para no cubrir el logo
                }

                // CABECERA DE TÍTULO CENTRAL
                val tituloEspaciado = tituloSup.toCharArray().joinToString(" ")
                // tituloEspaciado puts one space between characters, so "CERTIFICADO" becomes "C E
                // R T I F I C A D O". A long title therefore widens quickly inside the 560-unit
                // block that starts at x 120.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 120f, y = 78f + offsetY, ancho = w - 240f, alto = 40f,
                        texto = tituloEspaciado,
                        tamanioPt = 31f,
                        colorHex = "#111111",
                        esNegrita = true,
                        alineacion = TextAlign.Center,
                        fuente = "Panton Black Caps"
                    )
                )

                // ySub anchors the subtitle row. The three rules on each side sit at ySub + 5, +
                // 9.5 and + 14, and the middle rule is longer and slightly thicker.
                val ySub = 122f + offsetY
                // Líneas flanqueando el subtítulo (# 222222)
                elementos.add(
                    ElementoVisual.Rectangulo(x = 212f, y = ySub + 5f, ancho = 44f, alto = 1.3f, colorHex = "#222222")
                )
                // The left rules end at x 256 (212 + 44 and 180 + 76), four units before the
                // subtitle block that starts at 260.
                elementos.add(
                    ElementoVisual.Rectangulo(x = 180f, y = ySub + 9.5f, ancho = 76f, alto = 1.6f, colorHex = "#222222")
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 212f, y = ySub + 14f, ancho = 44f, alto = 1.3f, colorHex = "#222222")
                )

                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 260f, y = ySub, ancho = w - 520f, alto = 20f,
                        texto = subtituloSup,
                        tamanioPt = 14.5f,
                        colorHex = "#222222",
                        esNegrita = false,
                        alineacion = TextAlign.Center
                    )
                )

                // Líneas flanqueando derecha
                elementos.add(
                    ElementoVisual.Rectangulo(x = 544f, y = ySub + 5f, ancho = 44f, alto = 1.3f, colorHex = "#222222")
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 544f, y = ySub + 9.5f, ancho = 76f, alto = 1.6f, colorHex = "#222222")
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 544f, y = ySub + 14f, ancho = 44f, alto = 1.3f, colorHex = "#222222")
                )

                // PÍLDORA DE RECONOCIMIENTO
                val yPildora = 154f + offsetY
                // The pill starts at x 152 and is w - 304 = 496 wide, so it runs from 152 to 648,
                // centered on 400. Its corner radius of 13 is half its height of 26, which gives
                // fully round ends.
                val xPildora = 152f
                val wPildora = w - 304f
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = xPildora, y = yPildora, ancho = wPildora, alto = 26f,
                        colorHex = "#333333",
                        radioEsquinaPt = 13f
                    )
                )
                // Medias medias lunas superpuestas
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = xPildora + 18f, y = yPildora, ancho = 3.5f, alto = 26f,
                        colorHex = "#F2F2F2"
                    )
                )
                // Two 3.5-wide strips in the background color cut the pill 18 units in from each
                // end. The left strip is at 170; the right is at 152 + 496 - 21.5 = 626.5 and ends
                // at 630, which is 18 before the pill's end at 648.
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = xPildora + wPildora - 21.5f, y = yPildora, ancho = 3.5f, alto = 26f,
                        colorHex = "#F2F2F2"
                    )
                )

                // The label is inset 26 units on each side of the pill (width 496 - 52 = 444) and
                // 5 units down inside its 26-unit height.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = xPildora + 26f, y = yPildora + 5f, ancho = wPildora - 52f, alto = 16f,
                        texto = "RECONOCIMIENTO DE PARTICIPACIÓN PARA",
                        tamanioPt = 9.5f,
                        colorHex = "#FFFFFF",
                        esNegrita = false,
                        alineacion = TextAlign.Center
                    )
                )

                // NOMBRE DEL ESTUDIANTE
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 120f, y = 205f + offsetY * 0.5f, ancho = w - 240f, alto = 42f,
                        texto = nombreMostrado,
                        tamanioPt = 30f,
                        colorHex = "#262626",
                        esNegrita = true,
                        alineacion = TextAlign.Center
                    )
                )
                // The name rule follows the name's half offset and runs from 175 to 625, centered
                // like the name.
                if (estado.mostrarLineaNombre) {
                    elementos.add(
                        ElementoVisual.Rectangulo(x = 175f, y = 252f + offsetY * 0.5f, ancho = w - 350f, alto = 1.1f, colorHex = "#333333")
                    )
                }

                // PÁRRAFO DESCRIPTIVO
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 95f, y = 264f, ancho = w - 190f, alto = 54f,
                        texto = parrafoFinal,
                        tamanioPt = 9.4f,
                        colorHex = "#475569",
                        esNegrita = false,
                        alineacion = TextAlign.Center
                    )
                )

                // A signature counts only when incluirFirma is set and the path string is
                // non-blank. The same flag later moves the date lines down to make room.
                val tieneFirmaOndas = estado.incluirFirma && estado.firmaVectorSvg.isNotBlank()
                if (tieneFirmaOndas) {
                    // The signature path uses a 1000 by 400 view box placed in a 110 by 44 box,
                    // which is the same 2.5 ratio, centered at x 345. The other templates use 100
                    // by 40 boxes with that same ratio.
                    elementos.add(
                        ElementoVisual.DoodleVector(
                            x = (w - 110f) / 2f, y = 328f, ancho = 110f, alto = 44f,
                            pathData = estado.firmaVectorSvg,
                            viewW = 1000, viewH = 400,
                            colorHex = "#111111", opacidad = 0.95f
                        )
                    )
                    // The signature rule is 130 wide and starts at x 335, centered under the
                    // signature box, at the box's lower edge (328 + 44 = 372).
                    elementos.add(
                        ElementoVisual.Rectangulo(
                            x = (w - 130f) / 2f, y = 372f, ancho = 130f, alto = 1f, colorHex = "#475569"
                        )
                    )
                }

                // FECHA DE EMISIÓN AL PIE
                val yFechaTitulo = if (tieneFirmaOndas) 380f else 344f
                // The date title and date text drop by 36 and 34 units (344 to 380 and 360 to 394)
                // when a signature takes the space above them.
                val yFechaTexto = if (tieneFirmaOndas) 394f else 360f
                // Both date blocks span 250 to 550 (w - 500 wide) and are centered on the page.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 250f, y = yFechaTitulo, ancho = w - 500f, alto = 13f,
                        texto = "EMITIDO EL", tamanioPt = 8.5f, colorHex = "#475569",
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 250f, y = yFechaTexto, ancho = w - 500f, alto = 13f,
                        texto = fechaTxt, tamanioPt = 8.5f, colorHex = "#475569",
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )
            }

            // esDark switches each palette entry below between a dark and a light set, and the
            // state colors appear in both. For example, the name is white in dark mode and primary
            // otherwise, while the rules go the opposite way: primary in dark mode and grey
            // otherwise.
            EstiloPlantillaCertificado.POLIGONOS_3D, EstiloPlantillaCertificado.MODO_DARK -> {
                val esDark = estado.estiloPlantilla == EstiloPlantillaCertificado.MODO_DARK
                val colorFondoBase = if (esDark) "#0B111E" else "#FFFFFF"
                val colorMalla1 = if (esDark) "#1E293B" else "#E2E8F0"
                val colorMalla2 = if (esDark) "#334155" else "#CBD5E1"
                
                val colorSubtitulo = if (esDark) "#FFFFFF" else cOsc
                val colorPresentacion = if (esDark) "#CBD5E1" else "#334155"
                val colorNombre = if (esDark) "#FFFFFF" else cPrim
                val colorParrafo = if (esDark) "#E2E8F0" else "#1E293B"
                val colorPieTexto = if (esDark) "#F8FAFC" else "#1E293B"
                val colorLineas = if (esDark) cPrim else "#64748B"

                // Capa de fondo sólida
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        colorHex = colorFondoBase
                    )
                )
                
                // The optional mesh is four translucent polygons, with lower opacities in dark
                // mode: 0.35, 0.25, 0.38 and 0.30 against 0.45, 0.35, 0.5 and 0.4.
                if (estado.mostrarMallaFondo) {
                    elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 365 0 L 625 220 L 215 245 Z", viewBoxW, viewBoxH, colorMalla1, if (esDark) 0.35f else 0.45f))
                    elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 625 60 L $viewBoxW 0 L $viewBoxW 295 L 545 275 Z", viewBoxW, viewBoxH, colorMalla2, if (esDark) 0.25f else 0.35f))
                    elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 515 190 L 665 365 L 440 365 Z", viewBoxW, viewBoxH, colorMalla1, if (esDark) 0.38f else 0.5f))
                    elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 0 320 L 250 185 L 185 $viewBoxH L 0 $viewBoxH Z", viewBoxW, viewBoxH, colorMalla1, if (esDark) 0.30f else 0.4f))
                }

                // Triángulos esquinas izquierda superior
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 0 0 L 304 0 L 44 50 L 0 10 Z", viewBoxW, viewBoxH, if (esDark) "#050811" else cOsc, 1.0f))
                // The top-left facets share the vertices (44 50), (186 92), (304 0) and (122 142),
                // so they meet edge to edge. The two primary triangles that follow extend the
                // cluster down the left edge to y 238.
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 44 50 L 304 0 L 186 92 Z", viewBoxW, viewBoxH, if (esDark) "#334155" else "#BDBDBD", 0.92f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 44 50 L 186 92 L 122 142 Z", viewBoxW, viewBoxH, if (esDark) "#475569" else "#D6D6D6", 0.95f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 186 92 L 304 0 L 122 142 Z", viewBoxW, viewBoxH, if (esDark) "#1E293B" else "#A3A3A3", 0.95f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 122 142 L 168 106 L 168 195 Z", viewBoxW, viewBoxH, cPrim, 0.85f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 0 10 L 168 195 L 0 238 Z", viewBoxW, viewBoxH, cPrim, 0.96f))

                // Triángulos esquinas derecha inferior
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 612 $viewBoxH L $viewBoxW $viewBoxH L $viewBoxW 420 L 768 426 Z", viewBoxW, viewBoxH, if (esDark) "#050811" else cOsc, 1.0f))
                // The bottom-right cluster mirrors the top left: its facets share (612 458), (722
                // 365) and (768 426). The last two primary triangles reach up the right edge to y
                // 295.
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 612 $viewBoxH L 722 365 L 682 442 Z", viewBoxW, viewBoxH, if (esDark) "#1E293B" else "#9E9E9E", 0.95f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 612 $viewBoxH L 722 365 L 768 426 Z", viewBoxW, viewBoxH, if (esDark) "#334155" else "#BDBDBD", 0.95f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 722 365 L $viewBoxW 442 L 768 426 Z", viewBoxW, viewBoxH, if (esDark) "#475569" else "#DCDCDC", 0.95f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 696 392 L 696 332 L 722 365 Z", viewBoxW, viewBoxH, cPrim, 0.82f))
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M $viewBoxW 295 L 696 332 L $viewBoxW 442 Z", viewBoxW, viewBoxH, cPrim, 0.96f))

                // Triángulos de color en esquinas opuestas
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M $viewBoxW 0 L ${viewBoxW - 140} 0 L $viewBoxW 95 Z", viewBoxW, viewBoxH, if (esDark) cPrim else cOsc, if (esDark) 0.45f else 0.9f))
                // These accent triangles fill the two remaining corners. Each runs 140 units along
                // the long edge and 95 along the short one: from x 660 to 800 at the top right,
                // and from y 363 down to the bottom left.
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 0 $viewBoxH L 140 $viewBoxH L 0 ${viewBoxH - 95} Z", viewBoxW, viewBoxH, if (esDark) cPrim else cOsc, if (esDark) 0.45f else 0.9f))

                // Logo Module en la parte superior centrado
                var offsetTop = 0f
                if (estado.incluirLogo && !logoBase64.isNullOrBlank()) {
                    val logoMaxW = 145f
                    val logoMaxH = 50f
                    val (logoW, logoH) = calcularDimensionesLogoFit(logoBase64, logoMaxW, logoMaxH)
                    val logoX = (w - logoW) / 2f
                    val logoY = 24f + (logoMaxH - logoH) / 2f

                    elementos.add(
                        ElementoVisual.Imagen(
                            x = logoX, y = logoY, ancho = logoW, alto = logoH,
                            base64 = logoBase64
                        )
                    )
                    offsetTop = 14f
                }

                // CABECERA DE ENCABEZADO
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 150f, y = 104f + offsetTop, ancho = w - 300f, alto = 38f,
                        texto = tituloSup,
                        tamanioPt = 31f, colorHex = cPrim,
                        esNegrita = true, alineacion = TextAlign.Center,
                        fuente = "Panton Black Caps"
                    )
                )
                // Unlike ONDAS_ELEGANTES, this template shows the subtitle bold and without letter
                // spacing.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 180f, y = 144f + offsetTop, ancho = w - 360f, alto = 22f,
                        texto = subtituloSup,
                        tamanioPt = 14.5f, colorHex = colorSubtitulo,
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )

                // Párrafo de PRESENTACIÓN
                val textoPresentacionCaps = estado.textoPresentacion.uppercase()
                // textoPresentacion is uppercased but gets no placeholder, so whatever the state
                // holds is shown as is.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 160f, y = 198f + offsetTop * 0.5f, ancho = w - 320f, alto = 16f,
                        texto = textoPresentacionCaps,
                        tamanioPt = 9.5f,
                        colorHex = colorPresentacion,
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )

                // NOMBRE DEL ESTUDIANTE
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 120f, y = 220f, ancho = w - 240f, alto = 42f,
                        texto = nombreMostrado,
                        tamanioPt = 28f,
                        colorHex = colorNombre,
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )
                // The name rule spans 200 to 600 and uses colorLineas, which is the primary color
                // in dark mode.
                if (estado.mostrarLineaNombre) {
                    elementos.add(
                        ElementoVisual.Rectangulo(x = 200f, y = 268f, ancho = w - 400f, alto = 1.2f, colorHex = colorLineas)
                    )
                }

                // PÁRRAFO DESCRIPTIVO CENTRAL
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 95f, y = 288f, ancho = w - 190f, alto = 92f,
                        texto = parrafoFinal,
                        tamanioPt = 9.4f,
                        colorHex = colorParrafo,
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )

                // ESPACIOS DE FIRMA Y FECHAS
                val yLineaPie = 422f
                // yTextoPie (402) is above yLineaPie (422), so each footer text sits over its
                // rule. The date column is centered at 275 (215 + 120 / 2 and 228 + 94 / 2), and
                // the right column at 530.
                val yTextoPie = 402f
                
                // FECHA DE EMISIÓN
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 215f, y = yTextoPie, ancho = 120f, alto = 16f,
                        texto = fechaTxt,
                        tamanioPt = 9.5f, colorHex = colorPieTexto,
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 228f, y = yLineaPie, ancho = 94f, alto = 1.1f, colorHex = colorLineas)
                )

                // FIRMA E EMPRENDIMIENTO
                val tieneFirmaActiva = estado.incluirFirma && estado.firmaVectorSvg.isNotBlank()
                // Without a signature, the business name fills the right column. With one, that
                // column holds only the signature and its rule.
                if (!tieneFirmaActiva) {
                    elementos.add(
                        ElementoVisual.BloqueTexto(
                            x = 450f, y = yTextoPie, ancho = 160f, alto = 16f,
                            texto = empTxt,
                            tamanioPt = 9.5f, colorHex = colorPieTexto,
                            esNegrita = false, alineacion = TextAlign.Center
                        )
                    )
                }
                elementos.add(
                    ElementoVisual.Rectangulo(x = 483f, y = yLineaPie, ancho = 94f, alto = 1.1f, colorHex = colorLineas)
                )

                // The signature spans 480 to 580 horizontally and 378 to 418 vertically. It ends
                // four units above the rule at 422 and is centered on 530 like the rule; it is
                // white in dark mode so it contrasts with the dark background.
                if (tieneFirmaActiva) {
                    val colorFirma = if (esDark) "#FFFFFF" else cOsc
                    elementos.add(
                        ElementoVisual.DoodleVector(
                            x = 480f, y = 378f, ancho = 100f, alto = 40f,
                            pathData = estado.firmaVectorSvg,
                            viewW = 1000, viewH = 400,
                            colorHex = colorFirma, opacidad = 0.95f
                        )
                    )
                }
            }

            // Drawing order: a pale background, an optional triangle, curved bands at the top
            // right and bottom left, and a logo or the business name at the top left. Then come
            // the title, a ribbon holding the subtitle, the presentation line, the name, an italic
            // paragraph, a footer with date and signature or business name, and a badge with a
            // rosette medal on the right.
            EstiloPlantillaCertificado.CINTA_MEDALLAS -> {
                // Fondo principal Ultra Claro #F7F9FB
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        colorHex = "#F7F9FB"
                    )
                )

                if (estado.mostrarMallaFondo) {
                    // This is the single optional mesh triangle, at 35% opacity, added right after
                    // the background.
                    elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, "M 240 0 L 580 0 L 410 190 Z", viewBoxW, viewBoxH, "#E2E8F0", 0.35f))
                }

                // Cabecera Superior Derecha con ondas
                // Sombras de ondas sup
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 378 0 L 492 0 Q 670 68 800 205 L 800 236 Q 642 82 378 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )
                // The top-right bands narrow toward the corner (starting at 535, 635 and 712),
                // each listed after and lying over the previous one, with the darkest, partly
                // transparent shape last.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 535 0 L 800 0 L 800 190 Q 682 70 535 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cOsc, opacidad = 0.82f
                    )
                )
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 635 0 L 800 0 L 800 142 Q 718 55 635 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cOsc, opacidad = 0.92f
                    )
                )
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 712 0 L 800 0 L 800 92 Q 755 40 712 0 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#040D14", opacidad = 0.65f
                    )
                )

                // Ondas inferiores izquierdas de mayor escala
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 138 Q 112 350 375 458 L 288 458 Q 92 358 0 185 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )
                // The bottom-left bands narrow toward the corner in the same way. The first
                // primary band is a closed strip between two curves, and the next three are wedges
                // filled down to the corner.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 198 Q 92 365 272 458 L 0 458 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cOsc, opacidad = 0.85f
                    )
                )
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 262 Q 72 382 205 458 L 0 458 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cOsc, opacidad = 0.95f
                    )
                )
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = "M 0 335 Q 52 405 138 458 L 0 458 Z",
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = "#040D14", opacidad = 0.7f
                    )
                )

                // Logo Superior Izquierdo
                if (estado.incluirLogo && !logoBase64.isNullOrBlank()) {
                    // The logo slot is 125 by 44, anchored at (38, 32) with no centering. Without
                    // a logo, the business name and a fixed caption take the same corner, left
                    // aligned.
                    val logoMaxW = 125f
                    val logoMaxH = 44f
                    val (logoW, logoH) = calcularDimensionesLogoFit(logoBase64, logoMaxW, logoMaxH)
                    elementos.add(
                        ElementoVisual.Imagen(
                            x = 38f, y = 32f, ancho = logoW, alto = logoH,
                            base64 = logoBase64
                        )
                    )
                } else {
                    elementos.add(
                        ElementoVisual.BloqueTexto(
                            x = 38f, y = 36f, ancho = 220f, alto = 18f,
                            texto = empTxt,
                            tamanioPt = 11.5f, colorHex = "#1E293B",
                            esNegrita = true, alineacion = TextAlign.Left,
                            fuente = "Panton Black Caps"
                        )
                    )
                    elementos.add(
                        ElementoVisual.BloqueTexto(
                            x = 38f, y = 52f, ancho = 220f, alto = 12f,
                            texto = "FORMACIÓN Y CAPACITACIÓN",
                            tamanioPt = 6.8f, colorHex = "#64748B",
                            esNegrita = false, alineacion = TextAlign.Left
                        )
                    )
                }

                // TÍTULO DEL CERTIFICADO
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 120f, y = 102f, ancho = w - 240f, alto = 42f,
                        texto = tituloSup,
                        tamanioPt = 35f,
                        colorHex = "#2D3436",
                        esNegrita = true,
                        alineacion = TextAlign.Center,
                        fuente = "Panton Black Caps"
                    )
                )

                // Cinta decorativa de título
                val cintaPath = "M 250 152 L 550 152 L 540 166 L 550 180 L 250 180 L 260 166 Z"
                // The ribbon is a 300 by 28 band from x 250 to 550, with V notches cut 10 units
                // into both ends at mid-height y 166. The subtitle block, from 265 to 535, sits
                // between the notch tips.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = cintaPath,
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 265f, y = 157f, ancho = 270f, alto = 18f,
                        texto = subtituloSup,
                        tamanioPt = 12f, colorHex = "#FFFFFF",
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )

                // PÁRRAFO PRESENTACIÓN
                val textoPresentacionCaps = estado.textoPresentacion.uppercase()
                // This presentation line is uppercased and bold, with no placeholder for a blank
                // value.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 140f, y = 195f, ancho = w - 280f, alto = 16f,
                        texto = textoPresentacionCaps,
                        tamanioPt = 9.8f, colorHex = "#2D3436", esNegrita = true,
                        alineacion = TextAlign.Center
                    )
                )

                // NOMBRE ESTUDIANTE
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 120f, y = 220f, ancho = w - 240f, alto = 44f,
                        texto = nombreMostrado,
                        tamanioPt = 31f, colorHex = "#2D3436",
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )
                // The name rule runs from 225 to 575, centered under the name.
                if (estado.mostrarLineaNombre) {
                    elementos.add(
                        ElementoVisual.Rectangulo(x = 225f, y = 268f, ancho = w - 450f, alto = 1.1f, colorHex = "#94A3B8")
                    )
                }

                // PÁRRAFO CURSIVO ELEGANTE
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 150f, y = 278f, ancho = w - 300f, alto = 64f,
                        texto = parrafoFinal,
                        tamanioPt = 8.6f, colorHex = "#64748B",
                        esNegrita = false, alineacion = TextAlign.Center,
                        fuente = "Serif_Italic"
                    )
                )

                // DETALLES INFERIORES
                // 1. FECHA DE EMISIÓN
                val yLineaPie = 382f
                // The footer text at 387 sits 5 units below the rule at 382. The date block at 235
                // has no rule of its own; the right column pairs a 115-wide rule and text block at
                // 440, both centered on 497.5.
                val yTextoPie = 387f
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 235f, y = yTextoPie, ancho = 130f, alto = 14f,
                        texto = fechaTxt, tamanioPt = 8.5f, colorHex = "#2D3436",
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )

                // 2. CONFIRMACIÓN FIRMA / EMPRESA
                val tieneFirmaActiva = estado.incluirFirma && estado.firmaVectorSvg.isNotBlank()

                // The signature box spans 448 to 548 and 338 to 378, ending four units above the
                // rule. The label under the rule then reads FIRMA AUTORIZADA instead of the
                // business name.
                if (tieneFirmaActiva) {
                    elementos.add(
                        ElementoVisual.DoodleVector(
                            x = 448f, y = 338f, ancho = 100f, alto = 40f,
                            pathData = estado.firmaVectorSvg,
                            viewW = 1000, viewH = 400,
                            colorHex = cOsc, opacidad = 0.95f
                        )
                    )
                }
                // Línea de firma gris / oscura delgada centrada
                elementos.add(
                    ElementoVisual.Rectangulo(x = 440f, y = yLineaPie, ancho = 115f, alto = 1f, colorHex = "#64748B")
                )
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 440f, y = yTextoPie, ancho = 115f, alto = 14f,
                        texto = if (tieneFirmaActiva) "FIRMA AUTORIZADA" else empTxt,
                        tamanioPt = 8.5f, colorHex = "#2D3436",
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )

                // 3. BADGES INFERIOR DERECHA
                // Escarapela premium
                elementos.add(
                    ElementoVisual.Elipse(
                        x = 655f, y = 224f, ancho = 68f, alto = 68f,
                        colorHex = cPrim, opacidad = 0.15f
                    )
                )
                // The badge is a translucent 68-unit disc centered at (689, 258), plus a 60-unit
                // square with corner radius 30, half its side, so its outline is a circle on the
                // same center. The two short rules at 249 and 266 and the PREMIUM text between
                // them are also centered on x 689.
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 659f, y = 228f, ancho = 60f, alto = 60f,
                        colorHex = "TRANSPARENT", radioEsquinaPt = 30f,
                        colorBordeHex = cPrim, grosorBordePt = 2.2f
                    )
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 672f, y = 249f, ancho = 34f, alto = 1.2f, colorHex = cPrim)
                )
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 660f, y = 252f, ancho = 58f, alto = 12f,
                        texto = "PREMIUM", tamanioPt = 6.8f, colorHex = cPrim,
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 672f, y = 266f, ancho = 34f, alto = 1.2f, colorHex = cPrim)
                )

                // Cintas Ribbons colgantes
                val cintasMedallaPath = "M 674 372 L 664 416 L 676 410 L 686 418 L 689 372 Z M 704 372 L 714 416 L 702 410 L 692 418 L 689 372 Z"
                // The two hanging tails meet at (689, 372). That point lies inside the rosette
                // added next, so the rosette is listed above their upper ends.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = cintasMedallaPath,
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )

                // Estrella Dentada / Premium
                val estrellaDentadaPath = generarPathRosetaDentada(cx = 689f, cy = 346f, puntas = 24, rExt = 36f, rInt = 31f)
                // The rosette has 24 points alternating between radius 36 and 31 around (689,
                // 346), which gives 48 vertices 7.5 degrees apart. The white ring (663 + 26 = 689,
                // 320 + 26 = 346) and the two-line label are centered on the same point.
                elementos.add(
                    ElementoVisual.DoodleVector(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        pathData = estrellaDentadaPath,
                        viewW = viewBoxW, viewH = viewBoxH,
                        colorHex = cPrim, opacidad = 1f
                    )
                )
                elementos.add(
                    ElementoVisual.Rectangulo(x = 663f, y = 320f, ancho = 52f, alto = 52f, colorHex = "TRANSPARENT", radioEsquinaPt = 26f, colorBordeHex = "#FFFFFF", grosorBordePt = 1.2f)
                )
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 664f, y = 336f, ancho = 50f, alto = 20f,
                        texto = "BEST\nAWARD",
                        tamanioPt = 6.8f, colorHex = "#FFFFFF",
                        esNegrita = true, alineacion = TextAlign.Center
                    )
                )
            }

            // A full primary rectangle followed by a white one inset 11 units on each side leaves
            // an 11-unit colored frame. A thin border inset 14 units then outlines the white area.
            EstiloPlantillaCertificado.CLASICO_SERIF -> {
                // Fondo de color con margen blanco interno
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 0f, y = 0f, ancho = w, alto = h,
                        colorHex = cPrim
                    )
                )
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 11f, y = 11f, ancho = w - 22f, alto = h - 22f,
                        colorHex = "#FFFFFF"
                    )
                )
                // Bordecillo delgado de acentuación interno
                elementos.add(
                    ElementoVisual.Rectangulo(
                        x = 14f, y = 14f, ancho = w - 28f, alto = h - 28f,
                        colorHex = "TRANSPARENT", radioEsquinaPt = 0f, colorBordeHex = "#E2E8F0", grosorBordePt = 1f
                    )
                )

                // Decoraciones superiores esquina izquierda (Curvas finas de acento)
                val pathTopLeft = "M 0 0 L 265 0 Q 170 42 102 92 Q 42 136 0 152 Z"
                // The two top-left curves are a pair: the translucent primary shape reaches x 265
                // and y 152, and the dark one listed after it stops short at 238 and 140.
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathTopLeft, viewBoxW, viewBoxH, cPrim, 0.88f))
                // Segunda capa más oscura
                val pathTopLeftDark = "M 0 0 L 238 0 Q 148 38 88 86 Q 35 126 0 140 Z"
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathTopLeftDark, viewBoxW, viewBoxH, cOsc, 1.0f))

                // DECORACIONES INFERIORES (ONDAS VELOZ)
                // Base superior de las ondas (semi transparente)
                val pathBottomBaseTop = "M 290 458 Q 515 442 682 356 Q 748 322 800 312 L 800 458 Z"
                // The bottom layers build from a translucent primary base to solid primary and
                // dark waves, with a lighter primary sliver last along the inner edge of the right
                // wave.
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathBottomBaseTop, viewBoxW, viewBoxH, cPrim, 0.45f))

                // Onda Primaria Inferior Izquierda (sólida)
                val pathWaveLeft1 = "M 0 392 Q 125 418 265 458 L 0 458 Z"
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathWaveLeft1, viewBoxW, viewBoxH, cPrim, 0.95f))
                // Onda Oscura inferior izquierda (sólida)
                val pathWaveLeft2 = "M 0 412 Q 95 428 195 458 L 0 458 Z"
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathWaveLeft2, viewBoxW, viewBoxH, cOsc, 1.0f))

                // Onda Principal Inferior Derecha (espectacular sombreado 3D)
                val pathWaveRight1 = "M 340 458 Q 535 438 692 362 Q 752 334 800 326 L 800 458 Z"
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathWaveRight1, viewBoxW, viewBoxH, cPrim, 1.0f))
                // Onda Oscura Derecha
                val pathWaveRight2 = "M 432 458 Q 575 422 688 356 Q 748 322 800 336 L 800 458 Z"
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathWaveRight2, viewBoxW, viewBoxH, cOsc, 1.0f))
                // Resplandor interno de la onda derecha
                val pathWaveRightInner = "M 452 458 Q 565 422 652 368 Q 572 428 478 458 Z"
                elementos.add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathWaveRightInner, viewBoxW, viewBoxH, cPrim, 0.92f))

                // Logo Superior Centrado
                if (estado.incluirLogo && !logoBase64.isNullOrBlank()) {
                    // The logo slot is 120 by 40, centered horizontally at a fixed y of 30 with no
                    // vertical centering. Without a logo, the business name and a fixed caption
                    // fill the top center instead.
                    val logoMaxW = 120f
                    val logoMaxH = 40f
                    val (logoW, logoH) = calcularDimensionesLogoFit(logoBase64, logoMaxW, logoMaxH)
                    val logoX = (w - logoW) / 2f

                    elementos.add(
                        ElementoVisual.Imagen(
                            x = logoX, y = 30f, ancho = logoW, alto = logoH,
                            base64 = logoBase64
                        )
                    )
                } else {
                    elementos.add(
                        ElementoVisual.BloqueTexto(
                            x = 200f, y = 36f, ancho = w - 400f, alto = 18f,
                            texto = empTxt, tamanioPt = 12.5f, colorHex = cOsc,
                            esNegrita = true, alineacion = TextAlign.Center
                        )
                    )
                    elementos.add(
                        ElementoVisual.BloqueTexto(
                            x = 200f, y = 53f, ancho = w - 400f, alto = 12f,
                            texto = "CERTIFICACIÓN PROFESIONAL", tamanioPt = 7.2f, colorHex = "#64748B",
                            esNegrita = false, alineacion = TextAlign.Center
                        )
                    )
                }

                // LÍNEAS COMPLEMENTARIAS DEL TÍTULO
                val yLineaSup = 86f
                // The rules at 86 and 138 bracket the title block (92 to 134), and each spans 185
                // to 615.
                val yLineaInf = 138f
                elementos.add(ElementoVisual.Rectangulo(x = 185f, y = yLineaSup, ancho = w - 370f, alto = 1.1f, colorHex = "#555555"))
                
                // Título central espectacular y espaciado
                val tituloSerifEspaciado = tituloSup.toCharArray().joinToString(" ")
                // The title uses the same one-space letter spacing as ONDAS_ELEGANTES, in a serif
                // font at 32 points.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 140f, y = 92f, ancho = w - 280f, alto = 42f,
                        texto = tituloSerifEspaciado,
                        tamanioPt = 32f,
                        colorHex = "#000000",
                        esNegrita = true,
                        alineacion = TextAlign.Center,
                        fuente = "Serif"
                    )
                )

                elementos.add(ElementoVisual.Rectangulo(x = 185f, y = yLineaInf, ancho = w - 370f, alto = 1.1f, colorHex = "#555555"))

                // Subtítulo clásico centralizado
                val subtituloSerifEspaciado = subtituloSup.toCharArray().joinToString("  ")
                // The subtitle uses two spaces between characters, so "DE" becomes "D  E". The
                // presentation block that follows uses textoPresentacion without uppercasing,
                // unlike the other templates.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 160f, y = 146f, ancho = w - 320f, alto = 20f,
                        texto = subtituloSerifEspaciado,
                        tamanioPt = 12f, colorHex = "#666666", esNegrita = false,
                        alineacion = TextAlign.Center, fuente = "Serif"
                    )
                )

                // PÁRRAFO DE PRESENTACIÓN (DETALLES PARALELOS)
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 180f, y = 185f, ancho = w - 360f, alto = 16f,
                        texto = estado.textoPresentacion,
                        tamanioPt = 9.8f, colorHex = "#222222", esNegrita = false,
                        alineacion = TextAlign.Center
                    )
                )

                // NOMBRE COMPLETO DEL GRADUADO
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 120f, y = 212f, ancho = w - 240f, alto = 44f,
                        texto = nombreMostrado,
                        tamanioPt = 30f, colorHex = cPrim,
                        esNegrita = true, alineacion = TextAlign.Center,
                        fuente = "Serif"
                    )
                )
                // The name rule runs from 225 to 575, just under the name block, which ends at
                // 256.
                if (estado.mostrarLineaNombre) {
                    elementos.add(
                        ElementoVisual.Rectangulo(x = 225f, y = 260f, ancho = w - 450f, alto = 1f, colorHex = "#CCCCCC")
                    )
                }

                // ARGUMENTACIÓN DEL MODO ELEGIDO
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 135f, y = 270f, ancho = w - 270f, alto = 64f,
                        texto = parrafoFinal,
                        tamanioPt = 8.8f, colorHex = "#333333", esNegrita = false,
                        alineacion = TextAlign.Center
                    )
                )

                // DETALLES AL PIE LATERALES
                val yLineaFirma = 374f
                
                // Columna 1 (Izquierda): Fecha
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 210f, y = yLineaFirma + 4f, ancho = 150f, alto = 16f,
                        texto = fechaTxt, tamanioPt = 10f, colorHex = "#111111",
                        esNegrita = false, alineacion = TextAlign.Center,
                        fuente = "Serif_Italic"
                    )
                )
                // The date column is centered on 285 (210 + 150 / 2), with its caption 15 units
                // below the date text.
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 210f, y = yLineaFirma + 19f, ancho = 150f, alto = 12f,
                        texto = "FECHA DE EMISIÓN", tamanioPt = 7f, colorHex = "#555555",
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )

                // Columna 2 (Derecha): Firma / Empresa
                val tieneFirmaSerif = estado.incluirFirma && estado.firmaVectorSvg.isNotBlank()
                // In this template, the business name and the DIRECCIÓN ACADÉMICA caption are
                // always shown under the rule. A signature, when present, is added above it: its
                // box spans 330 to 370 and ends 4 units above the rule at 374.
                if (tieneFirmaSerif) {
                    // Se ubica sutilmente por encima de la línea para asemejarse a una firma real
                    elementos.add(
                        ElementoVisual.DoodleVector(
                            x = 462f, y = 330f, ancho = 100f, alto = 40f,
                            pathData = estado.firmaVectorSvg,
                            viewW = 1000, viewH = 400,
                            colorHex = "#111111", opacidad = 0.95f
                        )
                    )
                }
                // The rule spans 455 to 570 and the text blocks span 440 to 585, so both are
                // centered on 512.5.
                elementos.add(ElementoVisual.Rectangulo(x = 455f, y = yLineaFirma, ancho = 115f, alto = 0.9f, colorHex = "#777777"))
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 440f, y = yLineaFirma + 4f, ancho = 145f, alto = 16f,
                        texto = empTxt, tamanioPt = 10f, colorHex = "#111111",
                        esNegrita = false, alineacion = TextAlign.Center,
                        fuente = "Serif_Italic"
                    )
                )
                elementos.add(
                    ElementoVisual.BloqueTexto(
                        x = 440f, y = yLineaFirma + 19f, ancho = 145f, alto = 12f,
                        texto = "DIRECCIÓN ACADÉMICA", tamanioPt = 7f, colorHex = "#555555",
                        esNegrita = false, alineacion = TextAlign.Center
                    )
                )
            }
        }

        // Se devuelve envuelto en una única PaginaAgenda
        return listOf(
            PaginaAgenda(
                tituloPagina = "Certificado - $nombreMostrado",
                elementos = elementos
            )
        )
    }

    /**
     * Utilidad rápida para leer el ancho y alto físico original en píxeles de una cadena Base64.
     * Útil para calcular en tiempo real y de forma matemática la relación de aspecto (Aspect Ratio)
     * y así encajar de forma proporcional sin deformar el logo subido.
     */
    @OptIn(ExperimentalEncodingApi::class)
    fun obtenerDimensionesImagenBase64(base64Str: String): Pair<Int, Int>? {
        // Reads the pixel width and height from the image header alone. The input is stripped of
        // any data-URI prefix and whitespace, decoded from Base64, then tested in turn as PNG,
        // JPEG and WebP. An unrecognized header gives null, and any exception, such as invalid
        // Base64, is caught and also gives null.
        return try {
            // substringAfter returns the whole string when "base64," is absent, so both data URIs
            // and bare Base64 are accepted. Line breaks and spaces are removed before decoding
            // because they are outside the Base64 alphabet.
            val limpio = base64Str.substringAfter("base64,")
                .replace("\r", "")
                .replace("\n", "")
                .replace(" ", "")
                .trim()
            // Base64.Default throws on characters outside its alphabet, and that exception ends in
            // the catch below.
            val bytes = Base64.Default.decode(limpio)
            // A minimum of 24 bytes covers the PNG size fields at offsets 16 to 23. Anything
            // shorter is rejected before any format test.
            if (bytes.size < 24) return null

            // Detección de PNG (Firma fija: 89 50 4E 47 0D 0A 1A 0A)
            if (bytes[0] == 0x89.toByte() && bytes[1] == 0x50.toByte() && bytes[2] == 0x4E.toByte() && bytes[3] == 0x47.toByte()) {
                // En PNG, el ancho y el alto se encuentran en big-endian en los bytes 16 al 23
                val w = ((bytes[16].toInt() and 0xFF) shl 24) or
                        ((bytes[17].toInt() and 0xFF) shl 16) or
                        ((bytes[18].toInt() and 0xFF) shl 8) or
                        (bytes[19].toInt() and 0xFF)
                
                // Each PNG size is four bytes, most significant first. Masking with 0xFF undoes
                // the sign extension of Kotlin's signed Byte; for example, bytes 00 00 01 90 give
                // 400.
                val h = ((bytes[20].toInt() and 0xFF) shl 24) or
                        ((bytes[21].toInt() and 0xFF) shl 16) or
                        ((bytes[22].toInt() and 0xFF) shl 8) or
                        (bytes[23].toInt() and 0xFF)

                // Solo se aceptan dimensiones positivas
                if (w > 0 && h > 0) {
                    // A size with its top bit set becomes negative as an Int and fails this check.
                    // The code then falls through to the JPEG and WebP tests.
                    return Pair(w, h)
                }
            }

            // Detección de JPEG / JFIF (Inicia con FF D8)
            if (bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) {
                // The scan starts after the two-byte start marker. The bound size - 9 keeps pos +
                // 8, the furthest byte read from a frame header, inside the array.
                var pos = 2
                while (pos < bytes.size - 9) {
                    val currentByte = bytes[pos].toInt() and 0xFF
                    // Bytes other than 0xFF are skipped one at a time until a marker prefix is
                    // found.
                    if (currentByte != 0xFF) {
                        pos++
                        continue
                    }
                    val markerType = bytes[pos + 1].toInt() and 0xFF
                    
                    // Marcadores de frame SOF (Start of Frame) que contienen altura y ancho (0xC0 a 0xCF salvo 0xC4, 0xC8 y 0xCC)
                    if (markerType in 0xC0..0xCF && markerType != 0xC4 && markerType != 0xC8 && markerType != 0xCC) {
                        // Altura se sitúa en pos + 5 (2 bytes) y Ancho en pos + 7 (2 bytes)
                        val h = ((bytes[pos + 5].toInt() and 0xFF) shl 8) or (bytes[pos + 6].toInt() and 0xFF)
                        // Height comes before width, each two bytes with the most significant
                        // first: for example, 01 2C then 01 90 give height 300 and width 400.
                        val w = ((bytes[pos + 7].toInt() and 0xFF) shl 8) or (bytes[pos + 8].toInt() and 0xFF)
                        if (w > 0 && h > 0) {
                            return Pair(w, h)
                        }
                    } else if (markerType == 0xD9 || markerType == 0xDA) {
                        // Scanning stops at these two marker types and falls through to the WebP
                        // test, which gives null for a JPEG.
                        break // Fin de los metadatos antes del escaneado del payload binario
                    } else {
                        // Salto dinámico de la longitud del marcador
                        val blockLen = ((bytes[pos + 2].toInt() and 0xFF) shl 8) or (bytes[pos + 3].toInt() and 0xFF)
                        // Other segments are skipped by their two-byte length, which counts itself
                        // but not the two marker bytes, hence 2 + blockLen. For example, a length
                        // of 16 read at pos 2 moves pos to 20.
                        pos += 2 + blockLen
                        continue
                    }
                    // This is reached only after a frame header whose width or height was zero;
                    // scanning then resumes one byte later.
                    pos++
                }
            }
            
            // Detección de WEBP (Contiene el ancho y alto en la cabecera VP8, VP8L o VP8X)
            // Verificar cabecera bloque RIFF (0-3) y WEBP (8-11)
            if (bytes.size >= 30 && bytes[0] == 0x52.toByte() && bytes[1] == 0x49.toByte() && bytes[2] == 0x46.toByte() && bytes[3] == 0x46.toByte() &&
                bytes[8] == 0x57.toByte() && bytes[9] == 0x45.toByte() && bytes[10] == 0x42.toByte() && bytes[11] == 0x50.toByte()) {
                
                // Bytes 12 to 15 pick one of three size layouts. A file that passes the container
                // check but matches none of them gives null.
                if (bytes[12] == 0x56.toByte() && bytes[13] == 0x50.toByte() && bytes[14] == 0x38.toByte() && bytes[15] == 0x20.toByte()) {
                    // WebP Formato estándar con pérdida (VP8 ) - Ubica resolución de 14 bits en el offset 26
                    val w = (((bytes[27].toInt() and 0xFF) shl 8) or (bytes[26].toInt() and 0xFF)) and 0x3FFF
                    // The sizes are 16-bit little-endian values at offsets 26 and 28, with the top
                    // two bits masked off by 0x3FFF to leave 14 bits; for example, bytes 90 01
                    // give 400.
                    val h = (((bytes[29].toInt() and 0xFF) shl 8) or (bytes[28].toInt() and 0xFF)) and 0x3FFF
                    if (w > 0 && h > 0) return Pair(w, h)
                } else if (bytes[12] == 0x56.toByte() && bytes[13] == 0x50.toByte() && bytes[14] == 0x38.toByte() && bytes[15] == 0x4C.toByte()) {
                    // WebP Formato sin pérdida (VP8L) - Ubica resolución de 14 bits empaquetados en el offset 21
                    val b0 = bytes[21].toInt() and 0xFF
                    val b1 = bytes[22].toInt() and 0xFF
                    val b2 = bytes[23].toInt() and 0xFF
                    val b3 = bytes[24].toInt() and 0xFF
                    // The lossless layout packs width minus one into 14 bits (b0 and the low 6
                    // bits of b1) and height minus one into the next 14 (the top 2 bits of b1, all
                    // of b2 and the low 4 bits of b3). Infix operators evaluate left to right, so
                    // each shl applies before the following or; b0 = 0x8F and b1 = 0x01 give width
                    // 1 + 399 = 400.
                    val w = 1 + ((b1 and 0x3F) shl 8 or b0)
                    val h = 1 + ((b3 and 0x0F) shl 10 or (b2 shl 2) or ((b1 and 0xC0) shr 6))
                    if (w > 0 && h > 0) return Pair(w, h)
                } else if (bytes[12] == 0x56.toByte() && bytes[13] == 0x50.toByte() && bytes[14] == 0x38.toByte() && bytes[15] == 0x58.toByte()) {
                    // WebP Formato Extendido (VP8X) - Ubica resolución en la cabecera inicial del chunk
                    val w = 1 + ((bytes[24].toInt() and 0xFF) or ((bytes[25].toInt() and 0xFF) shl 8) or ((bytes[26].toInt() and 0xFF) shl 16))
                    // The extended layout stores width and height minus one as 24-bit
                    // little-endian values at offsets 24 and 27; for example, 8F 01 00 gives 1 +
                    // 399 = 400.
                    val h = 1 + ((bytes[27].toInt() and 0xFF) or ((bytes[28].toInt() and 0xFF) shl 8) or ((bytes[29].toInt() and 0xFF) shl 16))
                    if (w > 0 && h > 0) return Pair(w, h)
                }
            }
            
            // Reached when no format matched or a matched header held a non-positive size.
            null
        } catch (e: Exception) {
            null // Seguro técnico: Si el Base64 arroja error, evitamos cuelgues y devolvemos null
        }
    }

    /**
     * Calcula un rectángulo de inserción rasterizado (ancho y alto proporcional) completamente
     * ajustado al contenedor máximo deseado manteniendo su relación de aspecto intacta.
     */
    fun calcularDimensionesLogoFit(base64: String, maxAncho: Float = 140f, maxAlto: Float = 50f): Pair<Float, Float> {
        // Sets the width to maxAncho and derives the height from the aspect ratio; if that height
        // exceeds maxAlto, the height becomes maxAlto and the width is derived instead. In a 140
        // by 50 slot, a 300 by 100 image gives 140 by 46.7, and a 100 by 100 image first gives 140
        // high, then 50 by 50. If the header can't be read, a fixed 60 by 44 is returned whatever
        // the maximums are.
        val dims = obtenerDimensionesImagenBase64(base64)
        if (dims != null && dims.first > 0 && dims.second > 0) {
            // ar is width over height, and both are positive here, so the division below never
            // divides by zero.
            val ar = dims.first.toFloat() / dims.second.toFloat()
            var targetW = maxAncho
            var targetH = targetW / ar
            if (targetH > maxAlto) {
                targetH = maxAlto
                targetW = targetH * ar
            }
            return Pair(targetW, targetH)
        }
        // Valor de contingencia seguro y estable si el parseador pixelar no reconoció la firma
        return Pair(60f, 44f)
    }

    /**
     * Construye trazos de polígonos en formato de navegación de vectores (ViewBox) para formar roseta dentada.
     */
    private fun generarPathRosetaDentada(cx: Float, cy: Float, puntas: Int, rExt: Float, rInt: Float): String {
        // Builds a closed star path with 2 × puntas vertices evenly spaced around (cx, cy). Even
        // indices sit on rExt and odd ones on rInt, starting at angle 0 to the right of the
        // center.
        val totalVertices = puntas * 2
        val sb = java.lang.StringBuilder()
        for (i in 0 until totalVertices) {
            // The angle step is 2π / totalVertices; with 24 points, that is 48 steps of 7.5
            // degrees.
            val angulo = (i * 2.0 * Math.PI) / totalVertices
            val r = if (i % 2 == 0) rExt else rInt
            val x = cx + r * Math.cos(angulo)
            val y = cy + r * Math.sin(angulo)
            
            // Formatear limitando decimales
            val sx = (x * 10.0).toInt() / 10f
            // Coordinates are cut to one decimal by truncating toward zero, not rounding. For the
            // medal at (689, 346) with radius 36, the first vertex prints as "M 725.0 346.0 ".
            val sy = (y * 10.0).toInt() / 10f

            // Only the first vertex opens with M; every later one adds an L segment.
            if (i == 0) {
                sb.append("M $sx $sy ")
            } else {
                sb.append("L $sx $sy ")
            }
        }
        // Z closes the outline back to the first vertex, so the start point is not repeated.
        sb.append("Z")
        return sb.toString()
    }
}
