package com.solnorio.obtatec.productos.agendas

class AgendasManager {

    // --- Lógica de estilos de fondo ---
    private fun MutableList<ElementoVisual>.aplicarFondoTranslúcidoSeccion(lienzo: DimensionLienzo, cfg: ConfigDiseuf1oAgenda, semilla: Int, forzarHorizontal: Boolean = false) {
        val w = lienzo.ancho; val h = lienzo.alto
        // W and H are truncated to integers because they go into path strings and viewport sizes.
        val W = w.toInt(); val H = h.toInt()
        // Rotation happens only when horizontal is forced on a portrait canvas (h > w). Otherwise
        // rotFondo is 0.
        val debeRotar = forzarHorizontal && h > w; val rotFondo = if (debeRotar) -90f else 0f

        // The second background image takes precedence whenever it is non-blank. Otherwise the
        // first one is used. When both are null, the canvas gets plain white plus the pattern.
        val imagenInterna = if (!cfg.imagenFondo2Base64.isNullOrBlank()) cfg.imagenFondo2Base64 else cfg.imagenFondoBase64

        if (imagenInterna != null) {
            add(ElementoVisual.Imagen(0f, 0f, w, h, imagenInterna, rotFondo, true))
            // This 88% white overlay comes after the image in the list, so the image shows only
            // faintly through it.
            add(ElementoVisual.Rectangulo(0f, 0f, w, h, colorHex = "#FFFFFF", opacidad = 0.88f, esDecorativo = true))
        } else {
            add(ElementoVisual.Rectangulo(0f, 0f, w, h, colorHex = "#FFFFFF", esDecorativo = true))

            // The literal text "null" counts as no doodle, exactly like null or blank. The later
            // helpers apply the same test to draw1Path.
            val tieneDoodles = !cfg.draw1Path.isNullOrBlank() && cfg.draw1Path != "null"

            // When doodles exist, the section keeps only the white fill. The pattern for
            // tipoFondoPortada is skipped.
            if (!tieneDoodles) {
                when (cfg.tipoFondoPortada) {
                    TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                        // Width and height are both taken from w, so the shapes stay circular on
                        // non-square canvases.
                        add(ElementoVisual.Elipse(x = w * 0.65f, y = -h * 0.05f, ancho = w * 0.45f, alto = w * 0.45f, colorHex = cfg.colorPrimarioHex, opacidad = 0.06f, true))
                        add(ElementoVisual.Elipse(x = -w * 0.1f, y = h * 0.6f, ancho = w * 0.4f, alto = w * 0.4f, colorHex = cfg.colorSecundarioHex, opacidad = 0.06f, true))
                    }
                    TipoFondoPortada.POLIGONOS_MODERNOS -> {
                        // The path uses canvas units with a W×H viewport. For example, W=800 and
                        // H=1000 give "M 800 0 L 800 320 L 416 0 Z", a top-right triangle.
                        add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathData = "M $W 0 L $W ${(H * 0.32f).toInt()} L ${(W * 0.52f).toInt()} 0 Z", W, H, colorHex = cfg.colorPrimarioHex, opacidad = 0.05f))
                        val yBisel = (H * 0.66f).toInt(); val xBisel = (W * 0.46f).toInt()
                        add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathData = "M 0 $H L $xBisel $H L 0 $yBisel Z", W, H, colorHex = cfg.colorSecundarioHex, opacidad = 0.05f))
                        // This is a 16-unit strip along the hypotenuse of the bottom-left
                        // triangle, drawn slightly more opaque than the triangle.
                        add(ElementoVisual.DoodleVector(0f, 0f, w, h, pathData = "M 0 $yBisel L $xBisel $H L ${xBisel + 16} $H L 0 ${yBisel - 16} Z", W, H, colorHex = cfg.colorSecundarioHex, opacidad = 0.08f))
                    }
                    TipoFondoPortada.ESCUDO_NACIONAL -> {
                        val tam1 = w * 0.35f
                        val tam2 = w * 0.32f
                        // The shield path uses a 1600×1600 viewport. With rotation, the two
                        // shields swap horizontal corners to follow the turned layout.
                        add(ElementoVisual.DoodleVector(if (debeRotar) w - (tam1 * 0.85f) else -w * 0.05f, h - tam1, tam1, tam1, PATH_ESCUDO_NACIONAL, 1600, 1600, cfg.colorPrimarioHex, 0.05f, rotFondo))
                        add(ElementoVisual.DoodleVector(if (debeRotar) -w * 0.04f else w * 0.72f, -h * 0.04f, tam2, tam2, PATH_ESCUDO_NACIONAL, 1600, 1600, cfg.colorSecundarioHex, 0.04f, rotFondo))
                    }
                }
            }
        }
    }

    fun MutableList<ElementoVisual>.inyectarDestelloSuperior(centroX: Float, yIcono: Float, cfg: ConfigDiseuf1oAgenda) {
        // A custom path replaces the preset and is drawn as a 36×36 icon centered on centroX, with
        // yIcono as its top edge.
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        if (!path1.isNullOrBlank()) {
            add(ElementoVisual.DoodleVector(centroX - 18f, yIcono, 36f, 36f, path1, 1000, 1000, colorHex = cfg.colorDraw1Hex, opacidad = 0.85f, rotacionGrados = 0f))
        } else {
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    add(ElementoVisual.Elipse(x = centroX - 16f, y = yIcono, ancho = 32f, alto = 32f, colorHex = cfg.colorPrimarioHex, opacidad = 0.35f, true))
                    add(ElementoVisual.Elipse(x = centroX - 9f, y = yIcono + 7f, ancho = 18f, alto = 18f, colorHex = cfg.colorSecundarioHex, opacidad = 0.7f, true))
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    // This is a diamond in a 1000×1000 viewport. The smaller copy sits inside the
                    // larger one.
                    add(ElementoVisual.DoodleVector(centroX - 14f, yIcono + 4f, 28f, 28f, pathData = "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cfg.colorPrimarioHex, opacidad = 0.4f))
                    add(ElementoVisual.DoodleVector(centroX - 8f, yIcono + 10f, 16f, 16f, pathData = "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cfg.colorSecundarioHex, opacidad = 0.9f))
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    add(ElementoVisual.DoodleVector(centroX - 18f, yIcono, 36f, 36f, PATH_ESCUDO_NACIONAL, 1600, 1600, cfg.colorPrimarioHex, 0.92f, 0f))
                }
            }
        }
    }

    fun MutableList<ElementoVisual>.inyectarAcentoDivisor(xCentro: Float, yCentro: Float, tamano: Float, colorHex: String, cfg: ConfigDiseuf1oAgenda, rotacionDeg: Float = 0f) {
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        if (!path1.isNullOrBlank()) {
            add(ElementoVisual.DoodleVector(xCentro - tamano / 2f, yCentro - tamano / 2f, tamano, tamano, path1, 1000, 1000, colorHex = cfg.colorDraw2Hex, opacidad = 0.9f, rotacionGrados = rotacionDeg))
        } else {
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    val r = tamano / 2f
                    add(ElementoVisual.Elipse(x = xCentro - r, y = yCentro - r, ancho = tamano, alto = tamano, colorHex = colorHex, opacidad = 0.9f, true))
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    add(ElementoVisual.DoodleVector(xCentro - tamano / 2f, yCentro - tamano / 2f, tamano, tamano, pathData = "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = colorHex, opacidad = 0.92f, rotacionGrados = rotacionDeg))
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    // The shield is drawn 15% larger than tamano and stays centered on (xCentro,
                    // yCentro).
                    val tamEscudo = tamano * 1.15f
                    add(ElementoVisual.DoodleVector(xCentro - tamEscudo / 2f, yCentro - tamEscudo / 2f, tamEscudo, tamEscudo, PATH_ESCUDO_NACIONAL, 1600, 1600, colorHex = colorHex, opacidad = 0.95f, rotacionGrados = rotacionDeg))
                }
            }
        }
    }

    fun MutableList<ElementoVisual>.dibujarRacimoDecorativo(
        cx: Float,
        cy: Float,
        tam: Float,
        cfg: ConfigDiseuf1oAgenda,
        invertirColores: Boolean = false,
        espejoDerecha: Boolean = false,
        rotacionOffsetDeg: Float = 0f
    ) {
        // invertirColores swaps the primary and secondary colors for every shape in the cluster.
        val cPrimario = if (invertirColores) cfg.colorSecundarioHex else cfg.colorPrimarioHex
        val cSecundario = if (invertirColores) cfg.colorPrimarioHex else cfg.colorSecundarioHex
        // The sign mirrors only the horizontal offsets of the secondary shapes. Vertical offsets
        // keep their sign.
        val signoX = if (espejoDerecha) -1f else 1f
        val path1 = cfg.draw1Path?.takeIf { it.isNotBlank() && it != "null" }
        val path2 = cfg.draw2Path?.takeIf { it.isNotBlank() && it != "null" }

        if (!path1.isNullOrBlank()) {
            add(ElementoVisual.DoodleVector(cx - tam / 2f, cy - tam / 2f, tam, tam, path1, 1000, 1000, colorHex = cPrimario, opacidad = 0.85f, rotacionGrados = rotacionOffsetDeg))
            // The secondary path is drawn only when a primary path also exists.
            if (!path2.isNullOrBlank()) {
                val tamSub = tam * 0.55f
                val subOffX = tam * 0.35f * signoX
                val subOffY = tam * 0.25f
                add(ElementoVisual.DoodleVector(cx + subOffX - tamSub / 2f, cy + subOffY - tamSub / 2f, tamSub, tamSub, path2, 1000, 1000, colorHex = cSecundario, opacidad = 0.75f, rotacionGrados = rotacionOffsetDeg))
            }
        } else {
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> {
                    // For example, tam=100 gives radii 38, 22 and 13, so the main circle is 76
                    // wide.
                    val radioPrincipal = tam * 0.38f
                    val radioSecundario = tam * 0.22f
                    val radioAcento = tam * 0.13f
                    add(ElementoVisual.Elipse(cx - radioPrincipal, cy - radioPrincipal, radioPrincipal * 2f, radioPrincipal * 2f, cPrimario, 0.32f, true))
                    val offX2 = tam * 0.30f * signoX
                    val offY2 = -(tam * 0.16f)
                    add(ElementoVisual.Elipse(cx + offX2 - radioSecundario, cy + offY2 - radioSecundario, radioSecundario * 2f, radioSecundario * 2f, cSecundario, 0.70f, true))
                    val offX3 = -(tam * 0.26f) * signoX
                    val offY3 = tam * 0.24f
                    add(ElementoVisual.Elipse(cx + offX3 - radioAcento, cy + offY3 - radioAcento, radioAcento * 2f, radioAcento * 2f, cPrimario, 0.55f, true))
                }
                TipoFondoPortada.POLIGONOS_MODERNOS -> {
                    val tamBase = tam * 0.72f
                    add(ElementoVisual.DoodleVector(cx - tamBase / 2f, cy - tamBase / 2f, tamBase, tamBase, "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cPrimario, opacidad = 0.35f, rotacionGrados = rotacionOffsetDeg))
                    val tamSub = tamBase * 0.52f
                    val offX = tamBase * 0.28f * signoX
                    val offY = -(tamBase * 0.16f)
                    add(ElementoVisual.DoodleVector(cx + offX - tamSub / 2f, cy + offY - tamSub / 2f, tamSub, tamSub, "M500,0 L1000,500 L500,1000 L0,500 Z", 1000, 1000, colorHex = cSecundario, opacidad = 0.75f, rotacionGrados = rotacionOffsetDeg))
                }
                TipoFondoPortada.ESCUDO_NACIONAL -> {
                    val tamBase = tam * 0.78f
                    add(ElementoVisual.DoodleVector(cx - tamBase / 2f, cy - tamBase / 2f, tamBase, tamBase, PATH_ESCUDO_NACIONAL, 1600, 1600, cPrimario, 0.42f, rotacionOffsetDeg))
                    val tamSub = tamBase * 0.54f
                    val offX = tamBase * 0.32f * signoX
                    val offY = tamBase * 0.22f
                    add(ElementoVisual.DoodleVector(cx + offX - tamSub / 2f, cy + offY - tamSub / 2f, tamSub, tamSub, PATH_ESCUDO_NACIONAL, 1600, 1600, cSecundario, 0.82f, rotacionOffsetDeg))
                }
            }
        }
    }
}
