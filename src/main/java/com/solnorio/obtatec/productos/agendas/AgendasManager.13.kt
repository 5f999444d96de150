package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

class AgendasManager {

    /**
     * CONSEJO EDUCATIVO DE AULA: página de vocerías y comités del aula.
     * La altura de las tarjetas se reparte según el espacio disponible de la hoja.
     */
    fun construirComiteAula(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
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
        el.add(ElementoVisual.Rectangulo(w / 2f - wSub / 2f, curY, wSub, hSub, cfg.colorPrimarioHex, hSub / 2f, null, 0f, 0.25f, altaCalidad = true))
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
        el.add(ElementoVisual.Rectangulo(w / 2f - 60f, lineY, lineW, 1.2f, "#1E293B", 1f, altaCalidad = true))
        el.add(ElementoVisual.Rectangulo(w / 2f + 15f, lineY, lineW, 1.2f, "#1E293B", 1f, altaCalidad = true))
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

            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, altoTarjeta, "#FFFFFF", 8f, colorBorde, 1f, altaCalidad = true))
            // The header strip is added after the white card body so that it draws on top of it.
            // It uses the same radius 8 so its top corners match the card's.
            el.add(ElementoVisual.Rectangulo(mCard, curY, wCard, 16f, colorBorde, 8f, altaCalidad = true))

            el.add(ElementoVisual.BloqueTexto(mCard + 8f, curY + 3f, wCard - 16f, 12f, tituloComite, 7.2f, colorTextoBorde, true, fontName = "Panton Black Caps"))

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
        cfg: ConfigDiseuf1oAgenda
    ): PaginaAgenda {
        return construirSemiportada(lienzo, cfg, "REGISTRO", "DE ASISTENCIA", "Portada Asistencia")
    }

}
