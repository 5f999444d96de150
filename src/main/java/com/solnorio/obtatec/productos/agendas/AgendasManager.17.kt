package com.solnorio.obtatec.productos.agendas

class AgendasManager {

    // --- FUNCIONES DE MATRICES DE EVALUACIÓN (ESTILO "CHECKMARK") ---

    fun construirMatrizEscritura(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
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

    fun construirMatrizLectura(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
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

    fun construirMatrizMatematicas(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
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

    fun construirMatrizPsicomotricidadInicial(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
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
    fun construirEvaluacionDiagnosticaMomentoInicial(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda, momentoNumero: Int, modelo: ModeloAgendaInicial): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja
        // Moments beyond 3 fall back to the plain number.
        val romano = when (momentoNumero) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> "$momentoNumero" }

        agregarMarcoYPie(elementos, lienzo, cfg, "EVALUACIÓN DIAGNÓSTICA DESCRIPTIVA • $romano MOMENTO")
        var curY = agregarCabeceraModulo(elementos, lienzo, cfg, "EVALUACIÓN DE LOS APRENDIZAJES", "MOMENTO: $romano") + 12f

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

            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, hSub, "#FFFFFF", 8f, colSec, 1f, hasGradient = true))
            // The 16-unit header band is added after the card, so it is drawn over the card's top
            // edge.
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colSec, 8f, hasGradient = true))
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo, 7f, colSecTxt, bold = true, fontFamily = "Panton Black Caps"))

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
    fun construirPlanificacionEspaciosInicial(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        val m = cfg.margenHoja

        agregarMarcoYPie(elementos, lienzo, cfg, "PLANIFICACIÓN POR ESPACIOS DE APRENDIZAJE (TRABAJO LIBRE)")
        var curY = agregarCabeceraModulo(elementos, lienzo, cfg, "PLAN DE TRABAJO EN LOS ESPACIOS", "FECHA: ___/___/___") + 12f

        val mCard = m + 10f
        val wCard = w - (mCard * 2)

        // Cabecera de intencionalidad pedagógica / tema
        elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 22f, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, hasGradient = true))
        elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 5f, wCard - 16f, 12f, "INTENCIONALIDAD PEDAGÓGICA / TEMA: ___________________________________________________________________", 7.5f, cfg.colorTextoOscuroHex, bold = true))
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
            
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoBloque, "#FFFFFF", 8f, colHex, 1f, hasGradient = true))
            elementos.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colHex, 8f, hasGradient = true))
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, titulo, 7f, colorText, bold = true, fontFamily = "Panton Black Caps"))

            // Sección de Materiales del Espacio
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 22f, 70f, 10f, "RECURSOS:", 7.2f, cfg.colorTextoOscuroHex, bold = true))
            // Underline for the resources entry, 7 units below the label top.
            elementos.add(ElementoVisual.Rectangulo(mCard + 70f, curY + 29f, wCard - 80f, 0.6f, cfg.colorLineaHex))

            // Sección de Actividades a Realizar
            elementos.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 38f, 70f, 10f, "ACTIVIDAD:", 7.2f, cfg.colorTextoOscuroHex, bold = true))
            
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

}
