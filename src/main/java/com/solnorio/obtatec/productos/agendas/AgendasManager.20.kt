package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    // ========================================================================
    // 5. MÓDULO DE DISTRIBUCIÓN DE CARGA HORARIA Y SECCIONES (BACHILLER)
    // ========================================================================
    fun construirDistribucionCargaHoraria(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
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

        agregarMarcoYPie(el, lienzo, cfg, "DISTRIBUCIÓN DE CARGA HORARIA Y SECCIONES • ${anioEscolar.uppercase()}")

        val tienePatron = cfg.draw1Path?.isNotBlank() == true && cfg.draw1Path != "null"
        var cy = m + 12f

        val centroX = w / 2f

        // --- TÍTULOS VECTORIZADOS PREMIUM ---
        // Título principal (Estilo editorial grueso navy)
        val wTop = 190f; val hTop = 18f
        val base64Top = generarImagenTituloEspecial("DISTRIBUCIÓN", wTop, hTop, 13f, "#1E293B", cfg)
        val yBase = if (esHorizontal) m + 8f else m + 12f
        // A blank image string falls back to plain text in the same box.
        if (base64Top.isNotBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wTop / 2f, yBase, wTop, hTop, base64Top, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wTop / 2f, yBase, wTop, hTop, "DISTRIBUCIÓN", 13f, "#1E293B", true, align = TextAlign.Center, fuenteCustom = "Panton Black Caps"))
        }

        // Sub-título principal "CARGA HORARIA" en píldora robusta (Pill/Ribbon minimalista)
        val yPill = yBase + hTop + 3f
        val wPill = 215f; val hPill = 26f
        // Drawn before the title so the title image or text sits on top. A radius of hPill / 2
        // gives fully rounded ends.
        el.add(ElementoVisual.Rectangulo(centroX - wPill / 2f, yPill, wPill, hPill, cfg.colorPrimarioHex, hPill / 2f, opacidad = 0.25f, redondeado = true)) // Fondo semi-transparente
        val base64Pill = generarImagenTituloEspecial("CARGA HORARIA", wPill, hPill, 16f, "#1E293B", cfg)
        if (base64Pill.isNotBlank()) {
            el.add(ElementoVisual.Imagen(centroX - wPill / 2f, yPill, wPill, hPill, base64Pill, 0f, true))
        } else {
            el.add(ElementoVisual.BloqueTexto(centroX - wPill / 2f, yPill + 4f, wPill, hPill - 4f, "CARGA HORARIA", 16f, "#1E293B", true, align = TextAlign.Center, fuenteCustom = "Panton Black Caps"))
        }

        // --- DIVISOR JAGGED VISUAL ---
        val yDiv = yPill + hPill + 10f
        // The two 40-wide rules leave a 40-wide gap centred on centroX for the accent.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 40f, 1.2f, "#1E293B", 1f, redondeado = true))
        el.add(ElementoVisual.Rectangulo(centroX + 20f, yDiv, 40f, 1.2f, "#1E293B", 1f, redondeado = true))
        inyectarAcentoDivisor(el, centroX, yDiv, 12f, cfg.colorSecundarioHex, cfg)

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
        
        el.add(ElementoVisual.Rectangulo(xContent, cy, wContent, hFichaSup, "#FFFFFF", 8f, borde = cfg.colorPrimarioHex, grosorBorde = 1f, redondeado = true))
        
        // Textos fijos incrustados directos bajo el control del diseñador (Uppercase)
        val txtDocente = docente.trim().ifBlank { "____________________________________" }.uppercase()
        val txtEspec = especialidad.trim().ifBlank { "______________________________" }.uppercase()
        val txtGuia = profesorGuiaDe.trim().ifBlank { "____________________" }.uppercase()
        
        // Lineas informativas fijas (Tamaño 8.2f)
        el.add(
            ElementoVisual.BloqueTexto(
                x = xContent + 8f, y = cy + 6f, ancho = wContent - 16f, alto = 13f,
                texto = "DOCENTE: $txtDocente   •   ESPECIALIDAD: $txtEspec",
                tamanio = 8.2f, colorHex = cfg.colorTextoOscuroHex, negrita = true
            )
        )
        el.add(ElementoVisual.Rectangulo(xContent + 8f, cy + 22f, wContent - 16f, 0.5f, cfg.colorLineaHex))
        
        el.add(
            ElementoVisual.BloqueTexto(
                x = xContent + 8f, y = cy + 26f, ancho = wContent - 16f, alto = 13f,
                texto = "PROFESOR GUÍA DE: $txtGuia     •     TOTAL DE CARGAS ASIGNADAS: [ ${seccionesPrellenadas.size} ]",
                tamanio = 8.2f, colorHex = cfg.colorTextoOscuroHex, negrita = true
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

        dibujarTabla(
            elementos = el, x = xContent, y = cy, ancho = wContent,
            altoCabecera = altoCabecera, altoFila = altoFilaFinal, filas = numFilas,
            columnas = columnasCarga, cfg = cfg, numeracion = numeracion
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
                            tamanio = 8.8f,
                            colorHex = cfg.colorTextoOscuroHex,
                            negrita = true,
                            align = if (colIndex == 3) TextAlign.Left else TextAlign.Center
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
        el.add(ElementoVisual.Rectangulo(xContent, cy, wBloqueIzq, hResumenInf, "#FFFFFF", 8f, borde = cfg.colorSecundarioHex, grosorBorde = 1f, redondeado = true))
        // Drawn after the bordered box with the same 8 radius, so the coloured strip covers the
        // box's top edge.
        el.add(ElementoVisual.Rectangulo(xContent, cy, wBloqueIzq, 16f, cfg.colorSecundarioHex, 8f, redondeado = true))
        el.add(
            ElementoVisual.BloqueTexto(
                xContent + 8f, cy + 3f, wBloqueIzq - 16f, 11f, "RESUMEN INSTITUCIONAL DE ASIGNACIÓN",
                7.2f, cfg.colorTextoSecundarioHex, true, TextAlign.Center, fuenteCustom = "Panton Black Caps"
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
                    texto = linea, tamanio = 7.8f, colorHex = cfg.colorTextoOscuroHex, negrita = true
                )
            )
            yDesg += pasoDesg
        }

        // 4.2 BLOQUE DERECHO: CAJA DE VALIDACIÓN Y FIRMA (Borde color primario)
        val xDer = xContent + wBloqueIzq + gapInf
        el.add(ElementoVisual.Rectangulo(xDer, cy, wBloqueDer, hResumenInf, "#FFFFFF", 8f, borde = cfg.colorPrimarioHex, grosorBorde = 1f, redondeado = true))
        el.add(ElementoVisual.Rectangulo(xDer, cy, wBloqueDer, 16f, cfg.colorPrimarioHex, 8f, redondeado = true))
        el.add(
            ElementoVisual.BloqueTexto(
                xDer + 6f, cy + 3f, wBloqueDer - 12f, 11f, "VALIDACIÓN Y CONTROL DE ESTUDIOS",
                7.2f, cfg.colorTextoPrincipalHex, true, TextAlign.Center, fuenteCustom = "Panton Black Caps"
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
    fun construirPortadaPlanesEvaluacionBachiller(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "PLANES", "DE EVALUACIÓN", "Portada Planes de Evaluación")
    }

    // ========================================================================
    // 5.6. PORTADAS DE SEMI-SECCIONES DE REGISTROS DE CALIFICACIONES (BACHILLER)
    // ========================================================================
    fun construirPortadaCalificacionesBachiller(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "REGISTRO", "DE CALIFICACIONES", "Portada Calificaciones")
    }

}
