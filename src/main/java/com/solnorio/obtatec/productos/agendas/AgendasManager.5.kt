package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

object AgendasManager {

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
        cfg: ConfigDiseuf1oAgenda,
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
                anchoPt = wCal,
                altoPt = hCal,
                path = base64Cal,
                scale = 0f,
                doalineatedCenter = true
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wCal / 2f,
                y = yBase,
                ancho = wCal,
                alto = hCal,
                texto = "CALENDARIO",
                tamanioFuente = 13f,
                colorHex = "#1E293B",
                esBold = true,
                textAlign = TextAlign.Center,
                fontFamily = "Panton Black Caps"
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
            relleno = cfg.colorPrimarioHex,
            esqRadio = hPillEscolar / 2f,
            opacidadSombra = 0.25f,
            usarSombra = true
        ))
        
        val base64Escolar = generarImagenTituloEspecial("ESCOLAR", wPillEscolar, hPillEscolar, 17f, "#1E293B", cfg)
        if (!base64Escolar.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPillEscolar / 2f,
                y = yEscolar,
                anchoPt = wPillEscolar,
                altoPt = hPillEscolar,
                path = base64Escolar,
                scale = 0f,
                doalineatedCenter = true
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
                tamanioFuente = 17f,
                colorHex = "#1E293B",
                esBold = true,
                textAlign = TextAlign.Center,
                fontFamily = "Panton Black Caps"
            ))
        }

        // --- LÍNEA Y ACENTO INFERIOR ---
        val yDiv = yEscolar + hPillEscolar + 11f
        // The two 50pt rules span centroX-65..-15 and +15..+65, leaving a 30pt gap centred for the
        // 12pt accent.
        el.add(ElementoVisual.Rectangulo(centroX - 65f, yDiv, 50f, 1.2f, "#1E293B", 1f, usarSombra = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 50f, 1.2f, "#1E293B", 1f, usarSombra = true))
        el.inyectarAcentoDivisor(centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

        // Subtítulo del año escolar debajo del acento
        val ySubAnio = yDiv + 8f
        el.add(ElementoVisual.BloqueTexto(
            x = centroX - 90f,
            y = ySubAnio,
            ancho = 180f,
            alto = 12f,
            texto = "$anio1 -$anio2",
            tamanioFuente = 8.5f,
            colorHex = cfg.colorTextoOscuroHex,
            esBold = true,
            textAlign = TextAlign.Center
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
            relleno = cfg.colorFondoSuaveHex,
            esqRadio = 14f,
            borde = cfg.colorLineaHex,
            grosorBorde = 1f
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
                relleno = "#FFFFFF",
                esqRadio = 8f,
                borde = cfg.colorLineaHex,
                grosorBorde = 0.6f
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
                relleno = colorPildora,
                esqRadio = 6f
            ))
            el.add(ElementoVisual.BloqueTexto(
                x = mesX,
                y = mesY + 3.5f,
                ancho = mesW,
                alto = 12f,
                texto = "${mesInfo.nombre}${mesInfo.anio}",
                tamanioFuente = 6.8f,
                colorHex = colorTextoPildora,
                esBold = true,
                textAlign = TextAlign.Center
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
                    tamanioFuente = 4.8f,
                    colorHex = cfg.colorTextoOscuroHex,
                    esBold = true,
                    textAlign = TextAlign.Center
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
                    relleno = jornada.fondoHex,
                    esqRadio = 2.5f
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
                    tamanioFuente = 5.5f,
                    colorHex = jornada.textoHex,
                    esBold = jornada == TipoJornadaCalendario.FERIADO || diaSemana >= 5,
                    textAlign = TextAlign.Center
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
            relleno = cfg.colorFondoSuaveHex,
            esqRadio = 12f,
            borde = cfg.colorSecundarioHex,
            grosorBorde = 1f
        ))

        el.add(ElementoVisual.BloqueTexto(
            x = tarjetaX,
            y = pieY + 4f,
            ancho = tarjetaW,
            alto = 14f,
            texto = "LEYENDA DE COLORES Y DÍAS FERIADOS",
            tamanioFuente = 9.5f,
            colorHex = cfg.colorPrimarioHex,
            esBold = true,
            textAlign = TextAlign.Center,
            fontFamily = "Panton Black Caps"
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
                relleno = tipo.fondoHex,
                esqRadio = 2.5f
            ))
            
            el.add(ElementoVisual.BloqueTexto(
                x = xBloqueInicio + 13f,
                y = pieY + 18.5f,
                ancho = anchoTextoAprox + 6f, // Damos margen de seguridad al contenedor para que no corte la línea
                alto = 12f,
                texto = label,
                tamanioFuente = 7.2f,
                colorHex = cfg.colorTextoOscuroHex,
                esBold = true,
                textAlign = TextAlign.Left
            ))
            
            startLegX += legItemW
        }

        // Línea separadora limpia dentro del pie de página de la leyenda
        el.add(ElementoVisual.Rectangulo(
            x = tarjetaX + 16f,
            y = pieY + 32f,
            ancho = tarjetaW - 32f,
            alto = 0.6f,
            relleno = cfg.colorLineaHex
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
                tamanioFuente = 7.8f,
                colorHex = cfg.colorTextoOscuroHex,
                esBold = true
            ))
            
            // Columna 2
            el.add(ElementoVisual.BloqueTexto(
                x = col2X,
                y = fY,
                ancho = colWFeriados,
                alto = 12f,
                texto = "• ${feriadosCol2[i]}",
                tamanioFuente = 7.8f,
                colorHex = cfg.colorTextoOscuroHex,
                esBold = true
            ))

            // Columna 3
            el.add(ElementoVisual.BloqueTexto(
                x = col3X,
                y = fY,
                ancho = colWFeriados,
                alto = 12f,
                texto = "• ${feriadosCol3[i]}",
                tamanioFuente = 7.8f,
                colorHex = cfg.colorTextoOscuroHex,
                esBold = true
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
            opacidad = 0.35f,
            dibujarDetalles = true
        ))

        return PaginaAgenda(
            titulo = "Calendario Escolar",
            elementos = el
        )
    }

}
