package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.text.style.TextAlign

@StabilityInferred(parameters = 0)
object AgendasManager {

    /**
     * Devuelve el par [NombreFuente, ColorHex] según el tipo de marco configurado;
     * en los marcos mixtos alterna entre ambos doodles según el índice.
     */
    private fun dibujarMarcoSegunConfigResolverDoodle(
        cfg: ConfigDiseuf1oAgenda,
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

    enum class TipoJornadaCalendario(val fondoHex: String, val textoHex: String) {
        CLASES("#BBDEFB", "#0D47A1"),
        LIBRE("#C8E6C9", "#1B5E20"),
        FERIADO("#FFCDD2", "#B71C1C"),
        VACACIONES("#E1BEE7", "#4A148C"),
        ADMINISTRATIVO("#FFF59D", "#E65100")
    }

    @StabilityInferred(parameters = 1)
    data class MesAsistenciaEscolar(val nombre: String, val numero: Int, val anio: Int)

    // ==========================================
    // AYUDANTES DE DIBUJO
    // ==========================================

    /**
     * Dibuja un bloque de formulario con cabecera de color y campos pautados; devuelve su altura total.
     */
    private fun dibujarBloqueFormulario(
        cfg: ConfigDiseuf1oAgenda,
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
        el.add(ElementoVisual.BloqueTexto(xBloque + 8f, yBloque + 3.5f, anchoBloque - 16f, 13f, tituloBloque, 8f, colorTextHeader, true, fuenteNombre = "Panton Black Caps"))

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
        cfg: ConfigDiseuf1oAgenda,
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
        cfg: ConfigDiseuf1oAgenda,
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
        cfg: ConfigDiseuf1oAgenda,
        copiaNum: Int,
        esDiseñoPar: Boolean,
        esSegundaPagina: Boolean,
        tamRacimoFijo: Float,
        w: Float,
        h: Float,
        esHorizontal: Boolean
    ) {
        // 1. Fondo translúcido de la sección
        aplicarFondoTranslúcidoSeccion(el, lienzo, cfg, copiaNum)

        // 2. Racimos decorativos en las cuatro esquinas
        dibujarRacimoDecorativo(el, 55f, 55f, tamRacimoFijo, cfg, false, false)            // Arriba-izquierda
        dibujarRacimoDecorativo(el, w - 55f, 55f, tamRacimoFijo, cfg, true, true)          // Arriba-derecha
        dibujarRacimoDecorativo(el, 55f, h - 55f, tamRacimoFijo, cfg, true, false)         // Abajo-izquierda
        dibujarRacimoDecorativo(el, w - 55f, h - 55f, tamRacimoFijo, cfg, false, true)     // Abajo-derecha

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
        el.add(ElementoVisual.Rectangulo(centroX - anchoSem / 2f, ySemanal, anchoSem, 38f, if (esDiseñoPar) cfg.colorPrimarioHex else cfg.colorSecundarioHex, borderRadius = 19f, opacidadRelleno = 0.25f, bloqueado = true))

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

        inyectarAcentoDivisor(el, centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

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

    private fun dibujarBloque(el: MutableList<ElementoVisual>, cfg: ConfigDiseuf1oAgenda, x: Float, y: Float, ancho: Float, alto: Float, titulo: String, colorBase: String, colorText: String) {
        el.add(ElementoVisual.Rectangulo(x, y, ancho, alto, "#FFFFFF", 8f, colorBase, 1f, bloqueado = true))
        el.add(ElementoVisual.Rectangulo(x, y, ancho, 16f, colorBase, 8f, bloqueado = true))
        el.add(ElementoVisual.BloqueTexto(x + 8f, y + 3f, ancho - 16f, 12f, titulo, 6.8f, colorText, true, fuenteNombre = "Panton Black Caps"))

        var lY = y + 30f
        // Lines start 30pt below the top, step 15pt and stop strictly before 6pt from the bottom.
        // With alto=80 the limit is 74, so lines fall at 30, 45 and 60.
        while (lY < (y + alto - 6f)) {
            el.add(ElementoVisual.Rectangulo(x + 10f, lY, ancho - 20f, 0.6f, cfg.colorLineaHex))
            lY += 15f
        }
    }
}
