package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.text.style.TextAlign

// AgendasManager: builder for the homeroom-teacher guide sheet of the agenda,
// with its header, signature area and table.
object AgendasManager {

    // =========================================================================
    // Ficha Profesor Guía Bachiller
    // =========================================================================

    fun construirFichaProfesorGuiaBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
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
            el.add(ElementoVisual.BloqueTexto(tituloX, headerTopOffset, tituloW, tituloH, "ORIENTACIÓN Y CONVIVENCIA", 11f, "#1E293B", true, align = TextAlign.Center, fontFamily = "Panton Black Caps"))
        }

        val pillTopOffset = headerTopOffset + tituloH + 3f

        // Píldora: "PROFESOR GUÍA"
        val pillW = 230f
        val pillH = 25f
        val pillX = (w - pillW) / 2f

        // A corner radius of half the height makes both pill ends fully round.
        el.add(ElementoVisual.Rectangulo(pillX, pillTopOffset, pillW, pillH, cfg.colorPrimarioHex, pillH / 2f, opacidadRelleno = 0.25f, redondeado = true))

        val tituloPillBase64 = generarImagenTituloEspecial("PROFESOR GUÍA", pillW, pillH, 16f, "#1E293B", cfg)
        if (!tituloPillBase64.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(pillX, pillTopOffset, pillW, pillH, tituloPillBase64, 0f, true))
        } else {
            // The plain-text fallback is shifted down by 4 and shortened by 4 to sit lower in the
            // pill.
            el.add(ElementoVisual.BloqueTexto(pillX, pillTopOffset + 4f, pillW, pillH - 4f, "PROFESOR GUÍA", 16f, "#1E293B", true, align = TextAlign.Center, fontFamily = "Panton Black Caps"))
        }

        // Divisor doble línea y acento central minimalista
        val divTopOffset = pillTopOffset + pillH + 9f
        val centroX = w / 2f
        // The two 45-wide bars span centroX-60..-15 and +15..+60, leaving a 30-unit gap centred
        // for the accent drawn next.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, divTopOffset, 45f, 1.2f, "#1E293B", 1f, redondeado = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, divTopOffset, 45f, 1.2f, "#1E293B", 1f, redondeado = true))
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
        el.add(ElementoVisual.Rectangulo(xContent, infoY, wContent, infoH, "#FFFFFF", 6f, cfg.colorPrimarioHex, 1f, redondeado = true))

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

        dibujarTabla(
            elementos = el, xInicio = xContent, yInicio = gridTop + infoH + 10f, anchoTotal = wContent,
            altoHeader = headerTablaH, altoFila = rowH, numFilas = numFilas,
            columnas = columnasAtencion, cfg = cfg, valoresPrimeraColumna = correlativos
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
                tamanoTexto = 5.2f,
                colorHex = cfg.colorTextoGrisHex,
                align = TextAlign.Center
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

        el.add(ElementoVisual.BloqueTexto(xContent + 12f, vfTop + 14f, colFirmaW - 24f, 11f, "PROFESOR GUÍA RESPONSABLE", 6.8f, cfg.colorTextoGrisHex, true, align = TextAlign.Center))
        el.add(ElementoVisual.BloqueTexto(xContent + colFirmaW + 12f, vfTop + 14f, colFirmaW - 24f, 11f, "DPTO. DE ORIENTACIÓN Y BIENESTAR (OBE)", 6.8f, cfg.colorTextoGrisHex, true, align = TextAlign.Center))

        // With a section the title reads, for example, " (7A - Copia 2)"; without one it reads "
        // (2)".
        val sufijo = if (seccionGuia.isNotBlank()) " ($seccionGuia - Copia $numeroCopia)" else " ($numeroCopia)"

        return PaginaAgenda("Ficha Profesor Guía$sufijo", el)
    }

}
