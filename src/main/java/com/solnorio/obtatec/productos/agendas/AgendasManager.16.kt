package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.text.style.TextAlign
import com.solnorio.obtatec.renderizarTextoPantonPng

/**
 * Builds agenda pages made of checkbox matrices. It only appends drawing elements and keeps no
 * state between calls.
 */
@StabilityInferred(parameters = 0)
class AgendasManager {

    /**
     * Núcleo genérico de despliegue de matrices de casillas de verificación.
     */
    private fun construirMatrizGenericaCheckmark(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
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
        aplicarFondoTranslúcidoSeccion(el, lienzo, cfg, tituloMatriz.hashCode(), incluirRes = true)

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
            dibujarRacimoDecorativo(el, m + 15f, m + 15f, 45f, cfg, derecha = false, esUva = true, rotacionGrados = -90f)
            dibujarRacimoDecorativo(el, m + 15f, h - m - 15f, 45f, cfg, derecha = true, esUva = false, rotacionGrados = -90f)

            // ============================================
            // [A] PESTAÑA DE TÍTULO LATERAL (Pill Header)
            // Ubicado en el extremo inferior-izquierdo
            // ============================================
            val xTit = m
            // In the vertical layout the panel is drawn turned by -90°. Rows advance along x, and
            // columns stack upward along y from the bottom margin.
            val yBaseInicio = h - m
            val yTit = yBaseInicio - wTit
            
            el.add(ElementoVisual.Rectangulo(xTit, yTit, hTit, wTit, colorBloqueHex, radioEsquinas = 5f))

            val bytesFTitulo = obtenerBytesFuenteTitulo(cfg)
            val base64Tit = bytesFTitulo?.let { renderizarTextoPantonPng(tituloMatriz, wTit - 10f, 20f, 16f, "#FFFFFF", it) }
            // Falls back to a plain text block when the title font bytes are missing or the PNG
            // render returns nothing. The text then keeps the same box and rotation.
            if (!base64Tit.isNullOrBlank()) {
                el.add(ElementoVisual.Imagen(x = xTit + 3f, y = yTit + 5f, ancho = 20f, alto = wTit - 10f, base64PngTransparente = base64Tit, rotacionGrados = -90f, true))
            } else {
                el.add(ElementoVisual.BloqueTexto(
                    x = xTit + 3f, y = yTit + 5f, ancho = 20f, alto = wTit - 10f,
                    texto = tituloMatriz, tamanioFuente = 16f, colorHex = "#FFFFFF", negrita = true,
                    alineacion = TextAlign.Center, nombreFuente = "Panton Black Caps", rotacionGrados = -90f
                ))
            }
            el.add(ElementoVisual.BloqueTexto(
                x = xTit + 24f, y = yTit + 5f, ancho = 13f, alto = wTit - 10f,
                texto = subtituloMatriz, tamanioFuente = 7.5f, colorHex = "#FFFFFF", negrita = true,
                alineacion = TextAlign.Center, nombreFuente = "Roboto", rotacionGrados = -90f
            ))

            // ============================================
            // [B] BANDERA DE NOMBRE DEL ALUMNO
            // Ubicado a la derecha de la Pestaña del Título
            // ============================================
            val xNomCab = xTit + hTit + 5f
            el.add(ElementoVisual.Rectangulo(xNomCab, yTit, hNomCab, wTit, colorBloqueHex, radioEsquinas = 3f))
            // This must come after the colored band. The black layer at 22% darkens it, so the
            // name band reads as a shade of the block color.
            el.add(ElementoVisual.Rectangulo(xNomCab, yTit, hNomCab, wTit, colorDarkOverlay, radioEsquinas = 3f, alphaOverlay = 0.22f))
            el.add(ElementoVisual.BloqueTexto(
                x = xNomCab + 2f, y = yTit, ancho = hNomCab - 4f, alto = wTit,
                texto = "NOMBRE Y APELLIDO", tamanioFuente = 7.5f, colorHex = "#FFFFFF",
                negrita = true, alineacion = TextAlign.Center, nombreFuente = "Panton Black Caps", rotacionGrados = -90f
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
                el.add(ElementoVisual.Rectangulo(xFila + 1f, yBaseInicio - wNum, hItem, wNum, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                el.add(ElementoVisual.BloqueTexto(xFila + 1f, yBaseInicio - wNum, hItem, wNum, (f + 1).toString(), 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionGrados = -90f))
                el.add(ElementoVisual.Rectangulo(xFila + 1f, yBaseInicio - wTit, hItem, wTit - wNum - 3f, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
            }

            // Barras columnares superiores rotadas
            var curYFisico = yBaseInicio - wTit - 6f
            
            // Columnas simples
            for (col in columnasSimples) {
                curYFisico -= wCol
                el.add(ElementoVisual.Rectangulo(xTit, curYFisico + 1f, hCab, wCol - 2f, colorGrisPestaña, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                // 180° here matches the -90° header text of the horizontal layout plus the panel's
                // own -90° turn.
                el.add(ElementoVisual.BloqueTexto(xTit + 4f, curYFisico + 1f, hCab - 8f, wCol - 2f, col, 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionGrados = 180f))

                // Casillas de verificación por fila
                for (f in 0 until filas) {
                    val xFila = xFilasInicio + f * hFila
                    val cx = xFila + hFila / 2f
                    val cy = curYFisico + wCol / 2f
                    el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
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
                el.add(ElementoVisual.Rectangulo(xTit, curYFisico + 1f, hTotalCol, wGrupoTotal - 2f, "TRANSPARENT", radioEsquinas = 4f, colorBordeHex = colorBloqueHex, anchoBorde = 1.5f))
                
                // Banner de cabecera a lo largo de todo el grupo
                el.add(ElementoVisual.Rectangulo(xTit, curYFisico + 1f, hGrupoBanner, wGrupoTotal - 2f, colorBloqueHex, radioEsquinas = 3f))
                el.add(ElementoVisual.BloqueTexto(xTit + 2f, curYFisico + 1f, hGrupoBanner - 4f, wGrupoTotal - 2f, gNom, 7.5f, "#FFFFFF", true, TextAlign.Center, "Panton Black Caps", rotacionGrados = -90f))

                // Subcolumns start at the group's lower edge and step upward, so list order runs
                // away from the title, as with the simple columns.
                var subYFisico = curYFisico + wGrupoTotal
                for (subCol in subCols) {
                    subYFisico -= wCol
                    el.add(ElementoVisual.Rectangulo(xTit + hGrupoBanner + 2f, subYFisico + 1f, hCab - hGrupoBanner - 2f, wCol - 2f, colorGrisPestaña, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                    el.add(ElementoVisual.BloqueTexto(xTit + hGrupoBanner + 4f, subYFisico + 1f, hCab - hGrupoBanner - 6f, wCol - 2f, subCol, 6.5f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionGrados = 180f))

                    for (f in 0 until filas) {
                        val xFila = xFilasInicio + f * hFila
                        val cx = xFila + hFila / 2f
                        val cy = subYFisico + wCol / 2f
                        el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                    }
                }
            }
        } else {
            // ==========================================
            // DIAGRAMACIÓN HORIZONTAL
            // ==========================================
            val xHeader = m
            val yHeader = m
            el.add(ElementoVisual.Rectangulo(xHeader, yHeader, wTit, hTit, colorBloqueHex, radioEsquinas = 5f))

            val bytesFTitulo = obtenerBytesFuenteTitulo(cfg)
            val base64Tit = bytesFTitulo?.let { renderizarTextoPantonPng(tituloMatriz, wTit - 10f, 20f, 16f, "#FFFFFF", it) }
            if (!base64Tit.isNullOrBlank()) {
                el.add(ElementoVisual.Imagen(x = xHeader + 5f, y = yHeader + 3f, ancho = wTit - 10f, alto = 20f, base64PngTransparente = base64Tit, rotacionGrados = 0f, true))
            } else {
                el.add(ElementoVisual.BloqueTexto(x = xHeader + 5f, y = yHeader + 3f, ancho = wTit - 10f, alto = 20f, texto = tituloMatriz, tamanioFuente = 16f, colorHex = "#FFFFFF", negrita = true, alineacion = TextAlign.Center, nombreFuente = "Panton Black Caps", rotacionGrados = 0f))
            }
            el.add(ElementoVisual.BloqueTexto(x = xHeader + 5f, y = yHeader + 24f, ancho = wTit - 10f, alto = 13f, texto = subtituloMatriz, tamanioFuente = 7.5f, colorHex = "#FFFFFF", negrita = true, alineacion = TextAlign.Center, nombreFuente = "Roboto", rotacionGrados = 0f))

            val yNomCab = yHeader + hTit + 5f
            el.add(ElementoVisual.Rectangulo(xHeader, yNomCab, wTit, hNomCab, colorBloqueHex, radioEsquinas = 3f))
            el.add(ElementoVisual.Rectangulo(xHeader, yNomCab, wTit, hNomCab, colorDarkOverlay, radioEsquinas = 3f, alphaOverlay = 0.22f))
            el.add(ElementoVisual.BloqueTexto(xHeader + 2f, yNomCab + 3f, wTit - 4f, hNomCab - 6f, "NOMBRE Y APELLIDO", 7.5f, "#FFFFFF", true, TextAlign.Center, "Panton Black Caps", rotacionGrados = 0f))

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
                el.add(ElementoVisual.Rectangulo(xHeader, yFila + 1f, wNum, hItem, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                el.add(ElementoVisual.BloqueTexto(xHeader, yFila + 1f, wNum, hItem, (f + 1).toString(), 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionGrados = 0f))
                el.add(ElementoVisual.Rectangulo(xHeader + wNum + 3f, yFila + 1f, wTit - wNum - 3f, hItem, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
            }

            // Columns run left to right from just past the title block, with all simple columns
            // before any group.
            var curX = xColumnas
            for (col in columnasSimples) {
                el.add(ElementoVisual.Rectangulo(curX + 1f, yHeader, wCol - 2f, hCab, colorGrisPestaña, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                el.add(ElementoVisual.BloqueTexto(curX + 1f, yHeader + 4f, wCol - 2f, hCab - 8f, col, 7f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionGrados = -90f))

                for (f in 0 until filas) {
                    val yFila = yRows + f * hFila
                    val cx = curX + wCol / 2f
                    val cy = yFila + hFila / 2f
                    el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                }
                curX += wCol
            }

            for ((gNom, subCols) in grupos) {
                val wGrupoTotal = subCols.size * wCol
                val hTotalCol = (yRows + hDispFisico) - yHeader
                // The frame covers the header band and every row of the group's columns.
                el.add(ElementoVisual.Rectangulo(curX + 1f, yHeader, wGrupoTotal - 2f, hTotalCol, "TRANSPARENT", radioEsquinas = 4f, colorBordeHex = colorBloqueHex, anchoBorde = 1.5f))
                
                el.add(ElementoVisual.Rectangulo(curX + 1f, yHeader, wGrupoTotal - 2f, hGrupoBanner, colorBloqueHex, radioEsquinas = 3f))
                el.add(ElementoVisual.BloqueTexto(curX + 1f, yHeader + 3f, wGrupoTotal - 2f, hGrupoBanner - 6f, gNom, 7.5f, "#FFFFFF", true, TextAlign.Center, "Panton Black Caps", rotacionGrados = 0f))

                var subX = curX
                for (subCol in subCols) {
                    el.add(ElementoVisual.Rectangulo(subX + 1f, yHeader + hGrupoBanner + 2f, wCol - 2f, hCab - hGrupoBanner - 2f, colorGrisPestaña, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
                    el.add(ElementoVisual.BloqueTexto(subX + 1f, yHeader + hGrupoBanner + 4f, wCol - 2f, hCab - hGrupoBanner - 6f, subCol, 6.5f, cfg.colorTextoOscuroHex, true, TextAlign.Center, "Roboto", rotacionGrados = -90f))

                    for (f in 0 until filas) {
                        val yFila = yRows + f * hFila
                        val cx = subX + wCol / 2f
                        val cy = yFila + hFila / 2f
                        el.add(ElementoVisual.Rectangulo(cx - sizeCasilla / 2f, cy - sizeCasilla / 2f, sizeCasilla, sizeCasilla, colorFilaBlanca, radioEsquinas = 3f, colorBordeHex = colorBordeCeldas, anchoBorde = 0.8f))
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
    fun construirMatrizDiagnosticoMedico(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda): PaginaAgenda {
        // 11 simple columns plus two groups of 4 subcolumns give 19 columns in all.
        val columnas = listOf("AUTISMO (TEA)", "DISLEXIA", "TDAH", "TDA", "KINESTÉSICA", "DIVER. FUNC. AUDITIVA", "DIVER. FUNC. VISUAL", "SÍNDROME DOWN", "HIDROCEFALIA", "TEL / DISCALCULIA", "SÍNDROME DE PICK")
        val grupos = listOf(
            "RETARDO MENTAL" to listOf("LEVE", "MODERADO", "GRAVE", "PROFUNDO"),
            "RETRASO MENTAL" to listOf("LEVE", "MODERADO", "GRAVE", "PROFUNDO")
        )
        return construirMatrizGenericaCheckmark(lienzo, cfg, "DIAGNÓSTICO", "GENERAL CLÍNICO Y NEE", columnas, grupos, cfg.colorPrimarioHex)
    }


}
