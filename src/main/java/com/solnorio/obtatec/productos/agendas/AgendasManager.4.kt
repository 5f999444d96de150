package com.solnorio.obtatec.productos.agendas

object AgendasManager {

    /**
     * Portada de un momento de bachillerato con racimos decorativos en las esquinas,
     * destello superior y tres cápsulas centradas (momento, curso y sección, asignatura).
     */
    fun construirPortadaMomentoBachiller(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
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
        el.dibujarRacimoDecorativo(mEsquina, mEsquina, tamRacimo, cfg, invertidoX = false, invertidoY = false)
        el.dibujarRacimoDecorativo(w - mEsquina, mEsquina, tamRacimo, cfg, invertidoX = true, invertidoY = true)
        el.dibujarRacimoDecorativo(mEsquina, h - mEsquina, tamRacimo, cfg, invertidoX = true, invertidoY = false)
        el.dibujarRacimoDecorativo(w - mEsquina, h - mEsquina, tamRacimo, cfg, invertidoX = false, invertidoY = true)
        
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
            altura = hPill1,
            colorHex = cfg.colorPrimarioHex,
            radioEsquina = hPill1 / 2f,
            opacidad = 0.25f,
            esFlotante = true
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
                rotacionGrados = 0f,
                esFlotante = true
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
                tamanioSp = font1,
                colorHex = "#1E293B",
                negrita = true,
                alineacion = androidx.compose.ui.text.style.TextAlign.Center,
                pdfNombreFuente = "Panton Black Caps"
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
            altura = hPill2,
            colorHex = cfg.colorSecundarioHex,
            radioEsquina = hPill2 / 2f,
            opacidad = 0.25f,
            esFlotante = true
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
                rotacionGrados = 0f,
                esFlotante = true
            ))
        } else {
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill2 / 2f,
                y = yPill2 + (hPill2 - font2) / 2f,
                ancho = wPill2,
                alto = font2 + 6f,
                texto = cursoCompleto,
                tamanioSp = font2,
                colorHex = "#1E293B",
                negrita = true,
                alineacion = androidx.compose.ui.text.style.TextAlign.Center,
                pdfNombreFuente = "Panton Black Caps"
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
            altura = hPill3,
            colorHex = "#FFFFFF",
            radioEsquina = hPill3 / 2f,
            colorBorde = cfg.colorPrimarioHex,
            grosorBorde = 1.3f,
            esFlotante = true
        ))
        val base64Asig = generarImagenTituloEspecial(txtAsignatura, wPill3, hPill3, font3, cfg.colorPrimarioHex, cfg)
        if (!base64Asig.isNullOrBlank()) {
            el.add(ElementoVisual.Imagen(
                x = centroX - wPill3 / 2f,
                y = yPill3,
                ancho = wPill3,
                alto = hPill3,
                base64 = base64Asig,
                rotacionGrados = 0f,
                esFlotante = true
            ))
        } else {
            // This fallback box is font + 4 tall, while the other two are font + 6.
            el.add(ElementoVisual.BloqueTexto(
                x = centroX - wPill3 / 2f,
                y = yPill3 + (hPill3 - font3) / 2f,
                ancho = wPill3,
                alto = font3 + 4f,
                texto = txtAsignatura,
                tamanioSp = font3,
                colorHex = cfg.colorPrimarioHex,
                negrita = true,
                alineacion = androidx.compose.ui.text.style.TextAlign.Center,
                pdfNombreFuente = "Panton Black Caps"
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
        cfg: ConfigDiseuf1oAgenda,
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
                texto = "INFORMACIÓN", tamanioSp = tamFontInfo, colorHex = "#1E293B",
                negrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, pdfNombreFuente = "Panton Black Caps"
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
            altura = hRecPersonal,
            colorHex = cfg.colorPrimarioHex,
            radioEsquina = hRecPersonal/2f,
            opacidad = 0.25f,
            esFlotante = true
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
                texto = "PERSONAL", tamanioSp = tamFontPersonal, colorHex = "#1E293B",
                negrita = true, alineacion = androidx.compose.ui.text.style.TextAlign.Center, pdfNombreFuente = "Panton Black Caps"
            ))
        }
        
        // LÍNEAS DE ACENTO
        val yDiv = yPersonal + hRecPersonal + 12f
        // The two 45pt lines span centroX-60..-15 and centroX+15..+60, which leaves a 30pt gap
        // around the centre for the 12-wide accent.
        el.add(ElementoVisual.Rectangulo(centroX - 60f, yDiv, 45f, 1.2f, "#1E293B", 1.0f, esFlotante = true))
        el.add(ElementoVisual.Rectangulo(centroX + 15f, yDiv, 45f, 1.2f, "#1E293B", 1.0f, esFlotante = true))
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


}
