package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign
import kotlin.random.Random

/**
 * AgendasManager: Generador de agendas, infografías y composiciones.
 */
object AgendasManager {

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
        cfg: ConfigDiseuf1oAgenda,
        textosPrimeraColumna: List<String> = emptyList()
    ) {
        // The floor avoids dividing by zero when all weights are zero. columnas must still hold at
        // least one entry, because the first-column width reads columnas.first().
        val sumaPesos = columnas.sumOf { it.second.toDouble() }.toFloat().coerceAtLeast(0.01f)
        // A 14 header with 5 rows of 12 gives a total height of 74.
        val altoTotal = altoFilaCabecera + numFilasDatos * altoFilaDatos
        val radioTabla = cfg.radioContenedores

        // Contenedor de fondo
        add(ElementoVisual.Rectangulo(x, y, anchoTotal, altoTotal, "#FFFFFF", cornerRadius = radioTabla))
        
        // Cabecera
        add(ElementoVisual.Rectangulo(x, y, anchoTotal, altoFilaCabecera, cfg.colorSecundarioHex, cornerRadius = radioTabla))
        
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
                tamanoFuente = 7.5f,
                colorHex = cfg.colorTextoSecundarioHex,
                negrita = true,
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
                    tamanoFuente = 7.0f,
                    colorHex = cfg.colorPrimarioHex,
                    negrita = true,
                    alineacion = TextAlign.Center
                ))
            }
        }

        // Borde de la tabla
        add(ElementoVisual.Rectangulo(x, y, anchoTotal, altoTotal, "TRANSPARENT", cornerRadius = radioTabla, bordeHex = cfg.colorPrimarioHex, bordeGrosor = 1.2f))
    }

    /**
     * Sistema generativo de composiciones con círculos.
     * Coloca formas grandes, medianas y pequeñas con degradado radial a partir de una semilla.
     */
    fun MutableList<ElementoVisual>.inyectarComposicionGenerativaCirculos(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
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
                    opacidadGlobal = opacidad,
                    usarDegradadoRadial = true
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
                    opacidadGlobal = 1.0f,
                    usarDegradadoRadial = true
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
                    opacidadGlobal = rng.nextDouble(0.85, 1.0).toFloat(),
                    usarDegradadoRadial = true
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
        cfg: ConfigDiseuf1oAgenda,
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
            svgPath = "M 0 0 L ${W} 0 L ${W} $yCorteDer L 0 $yCorteIzq Z",
            anchoOriginalVb = W, altoOriginalVb = H,
            colorHex = colorOscuro,
            opacidad = 0.98f
        ))

        // 2. BISEL — franja que sigue el corte del plano oscuro
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            svgPath = "M 0 $yCorteIzq L ${W} $yCorteDer L ${W} ${yCorteDer + grosorBisel} L 0 ${yCorteIzq + grosorBisel} Z",
            anchoOriginalVb = W, altoOriginalVb = H,
            colorHex = cSec,
            opacidad = 1.0f
        ))

        // 3. Triángulo superior derecho
        val wShardTop = (w * 0.40f).toInt()
        val hShardTop = (h * 0.22f).toInt()
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            svgPath = "M $W 0 L $W $hShardTop L ${W - wShardTop} 0 Z",
            anchoOriginalVb = W, altoOriginalVb = H,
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
            svgPath = "M 0 $yBaseInfIzq L $wShardIzq ${yBaseInfIzq + hShardIzq / 2} L 0 ${yBaseInfIzq + hShardIzq} Z",
            anchoOriginalVb = W, altoOriginalVb = H,
            colorHex = cPrim,
            opacidad = 0.25f
        ))

        // 4. Triángulo inferior derecho
        val wInfDer = (w * 0.42f).toInt()
        val hInfDer = (h * 0.26f).toInt()
        // The following strip is 12 units thick along this triangle's hypotenuse.
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            svgPath = "M $W $H L ${W - wInfDer} $H L $W ${H - hInfDer} Z",
            anchoOriginalVb = W, altoOriginalVb = H,
            colorHex = cPrim,
            opacidad = 0.30f
        ))
        // Borde del triángulo inferior
        add(ElementoVisual.DoodleVector(
            x = 0f, y = 0f, ancho = w, alto = h,
            svgPath = "M ${W - wInfDer} $H L $W ${H - hInfDer} L $W ${H - hInfDer + 12} L ${W - wInfDer + 12} $H Z",
            anchoOriginalVb = W, altoOriginalVb = H,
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
        cfg: ConfigDiseuf1oAgenda
    ) {
        val w = lienzo.ancho
        val h = lienzo.alto

        // Color de fondo: terciario o verde oscuro por defecto
        val colorFondo = if (cfg.colorTerciarioHex.isNotBlank()) cfg.colorTerciarioHex else "#06240D"

        // 1. Fondo de color a lienzo completo
        add(ElementoVisual.Rectangulo(0f, 0f, w, h, colorFondo, 0f, esFondo = true))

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
            svgPath = PATH_ESCUDO_NACIONAL,
            anchoOriginalVb = 1600, 
            altoOriginalVb = 1600,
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
            svgPath = PATH_ESCUDO_NACIONAL,
            anchoOriginalVb = 1600,
            altoOriginalVb = 1600,
            colorHex = colorEscudo,
            opacidad = 1.0f
        ))
    }
}
