package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.obtenerFechaActualFormatada

import kotlin.io.encoding.Base64

class AgendasManager {

    fun obtenerNombreArchivoAgendaExportada(
        estado: EstadoAgendaBase,
        gestorArchivos: GestorArchivosLocales
    ): String {
        val nombreTrim = estado.nombreDocente.trim()
        // Any character outside ASCII letters and digits and the listed Spanish letters becomes
        // "_", and runs of underscores collapse to one. For example, "Ana  María" becomes
        // "ana_maría".
        val nombreLimpio = nombreTrim.replace(Regex("[^a-zA-Z0-9áéíóúÁÉÍÓÚñÑ]"), "_").replace(Regex("_+"), "_").lowercase()
        
        // Leading and trailing underscores are stripped. A name with nothing usable left falls
        // back to "docente".
        val strDocente = nombreLimpio
            .removeSuffix("_")
            .removePrefix("_")
            .ifBlank { "docente" }
            
        // The literal text "null" is treated the same as an absent path.
        val strPlantilla = if (!estado.draw1Path.isNullOrBlank() && estado.draw1Path != "null") {
            "doodles"
        } else {
            when (estado.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> "burbujas"
                TipoFondoPortada.POLIGONOS_MODERNOS -> "poligonos"
                TipoFondoPortada.ESCUDO_NACIONAL -> "escudo"
            }
        }
        
        // Slashes would act as path separators inside the file name.
        val fecha = obtenerFechaActualFormatada().replace("/", "-")
        
        val baseName = "Agenda_${strDocente}_${strPlantilla}_$fecha"
        var nombreFinal = "$baseName.pptx"
        var contador = 1
        
        // The first collision jumps straight to suffix _02, because contador is incremented before
        // use. Numbers are padded to two digits, so 100 and up simply grow to three. The loop
        // stops at the first name that archivoExiste reports as free.
        while (gestorArchivos.archivoExiste(nombreFinal)) {
            contador++
            val numStr = contador.toString().padStart(2, '0')
            nombreFinal = "${baseName}_$numStr.pptx"
        }
        
        return nombreFinal
    }

    @OptIn(kotlin.io.encoding.ExperimentalEncodingApi::class)
    private fun obtenerDimensionesPngPuro(base64Str: String): Pair<Int, Int>? {
        return try {
            // substringAfter returns the whole string when "base64," is absent, so both data URIs
            // and bare Base64 are accepted.
            val clean = base64Str.substringAfter("base64,")
                .replace("\r", "")
                .replace("\n", "")
                .replace(" ", "")
                .trim()
            // Any decoding failure or short array ends in the catch block and returns null, never
            // an exception.
            val bytes = Base64.Default.decode(clean)
            
            // Validar cabecera de PNG (PNG Signature: 89 50 4E 47)
            if (bytes.size < 24 || 
                bytes[0] != 0x89.toByte() || 
                bytes[1] != 0x50.toByte() || 
                bytes[2] != 0x4E.toByte() || 
                bytes[3] != 0x47.toByte()) {
                // At least 24 bytes are required because width and height are read from bytes 16
                // to 23.
                return null
            }
            
            // Leer el Ancho (Width) de los bytes 16 a 19 (Big Endian)
            val w = ((bytes[16].toInt() and 0xFF) shl 24) or
                    ((bytes[17].toInt() and 0xFF) shl 16) or
                    ((bytes[18].toInt() and 0xFF) shl 8) or
                    (bytes[19].toInt() and 0xFF)
                    
            // Leer el Alto (Height) de los bytes 20 a 23 (Big Endian)
            val h = ((bytes[20].toInt() and 0xFF) shl 24) or
                    ((bytes[21].toInt() and 0xFF) shl 16) or
                    ((bytes[22].toInt() and 0xFF) shl 8) or
                    (bytes[23].toInt() and 0xFF)
                    
            // A width or height with the top bit set turns negative as an Int, and it is rejected
            // here along with zero.
            if (w > 0 && h > 0) {
                Pair(w, h)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun construirPaginaFinal(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda,
        base64AvisoLegal: String? = null
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto
        // A square canvas counts as portrait.
        val esHorizontal = w > h

        // 1. Decoraciones de Esquina (4 esquinas decorativas)
        val tamRacimo = 50f
        val m = if (esHorizontal) 48f else 55f
        dibujarRacimoDecorativo(elementos, m, m, tamRacimo, cfg, false, false)
        dibujarRacimoDecorativo(elementos, w - m, m, tamRacimo, cfg, true, true)
        dibujarRacimoDecorativo(elementos, m, h - m, tamRacimo, cfg, true, false)
        dibujarRacimoDecorativo(elementos, w - m, h - m, tamRacimo, cfg, false, true)

        // 2. Marca de Agua Gigante de LoUsM con transparencia (~8%) en una esquina o fondo
        val logoGrandeW = if (esHorizontal) 160f else 190f
        // Height keeps a fixed proportion to width. For example, 160 gives about 198.8.
        val logoGrandeH = logoGrandeW * 1.2426312f
        val logoGrandeX = if (esHorizontal) w - logoGrandeW - 24f else 18f
        val logoGrandeY = if (esHorizontal) (h - logoGrandeH) / 2f else h - logoGrandeH - 45f
        
        elementos.add(
            ElementoVisual.IconoLousm(
                x = logoGrandeX,
                y = logoGrandeY,
                ancho = logoGrandeW,
                alto = logoGrandeH,
                colorHex = cfg.colorPrimarioHex,
                opacidad = 0.08f,
                esFondoRapido = true
            )
        )

        // 3. Marco central con borde del color primario alrededor de la imagen
        val maxW = (w * 0.65f).coerceAtMost(380f)
        val maxH = (h * 0.25f).coerceAtMost(200f)
        
        var imgW = maxW
        var imgH = maxH
        
        // Without an image, the frame keeps the full maxW by maxH box.
        if (!base64AvisoLegal.isNullOrBlank()) {
            val dims = obtenerDimensionesPngPuro(base64AvisoLegal)
            if (dims != null) {
                // Fit to width first, then to height if needed. An 800x400 image gives 380x190. A
                // 400x400 image gives 380x380, which exceeds 200, so it becomes 200x200.
                val ar = dims.first.toFloat() / dims.second
                imgH = imgW / ar
                if (imgH > maxH) {
                    imgH = maxH
                    imgW = imgH * ar
                }
            } else {
                // When the dimensions can't be read, a 2.2:1 box is assumed instead.
                imgH = imgW / 2.2f
                imgH = imgH.coerceAtMost(maxH)
            }
        }
        
        val paddingMarco = 16f
        val marcoW = imgW + paddingMarco * 2f
        val marcoH = imgH + paddingMarco * 2f
        
        // The frame and the image share the same centre, so the padding is 16 on every side.
        val marcoX = (w - marcoW) / 2f
        val marcoY = (h - marcoH) / 2f
        
        elementos.add(
            ElementoVisual.Rectangulo(
                x = marcoX,
                y = marcoY,
                ancho = marcoW,
                alto = marcoH,
                colorHex = "TRANSPARENT",
                radioRedondeo = 12f,
                colorBordeHex = cfg.colorPrimarioHex,
                grosorBorde = 1.8f,
                esFondoRapido = true
            )
        )
        
        // Etiqueta Superior Flotante del marco central
        val badgeW = 190f
        val badgeH = 22f
        val badgeX = (w - badgeW) / 2f
        // The badge is centred vertically on the frame's top edge.
        val badgeY = marcoY - badgeH / 2f
        
        elementos.add(
            ElementoVisual.Rectangulo(
                x = badgeX,
                y = badgeY,
                ancho = badgeW,
                alto = badgeH,
                colorHex = cfg.colorSecundarioHex,
                radioRedondeo = 11f,
                opacidadFondo = 0.95f,
                esFondoRapido = true
            )
        )
        elementos.add(
            ElementoVisual.BloqueTexto(
                x = badgeX,
                y = badgeY + 4.5f,
                ancho = badgeW,
                alto = 13f,
                texto = "T\u00C9RMINOS Y LICENCIA DE USO",
                tamanoFuenteSp = 7.5f,
                colorTextoHex = "#FFFFFF",
                bold = true,
                alineacionTexto = TextAlign.Center
            )
        )

        // 4. Visualizar la Imagen de Aviso Legal centrada
        if (!base64AvisoLegal.isNullOrBlank()) {
            elementos.add(
                ElementoVisual.Imagen(
                    x = (w - imgW) / 2f,
                    y = (h - imgH) / 2f,
                    ancho = imgW,
                    alto = imgH,
                    base64Datos = base64AvisoLegal,
                    0f,
                    esFondoRapido = true
                )
            )
        }
        
        // 5. Firma Estética Inferior (Elemento Acento)
        val yDivisor = marcoY + marcoH + 16.0f
        
        // Dibujar línea divisoria estilizada
        elementos.add(
            ElementoVisual.Rectangulo(
                x = w / 2f - 45f,
                y = yDivisor,
                ancho = 35f,
                alto = 1f,
                colorHex = "#1E293B",
                radioRedondeo = 1f,
                esFondoRapido = true
            )
        )
        // The left line spans w/2-45 to w/2-10 and this one spans w/2+10 to w/2+45. That leaves a
        // 20-wide gap around the 12-size accent.
        elementos.add(
            ElementoVisual.Rectangulo(
                x = w / 2f + 10f,
                y = yDivisor,
                ancho = 35f,
                alto = 1f,
                colorHex = "#1E293B",
                radioRedondeo = 1f,
                esFondoRapido = true
            )
        )
        
        // Incrustar el acento en el divisor
        inyectarAcentoDivisor(elementos, w / 2f, yDivisor, 12f, cfg.colorPrimarioHex, cfg)

        return PaginaAgenda("Licencia y Cierre", elementos)
    }

    fun construirContraportada(
        lienzo: DimensionLienzo,
        cfg: ConfigDiseuf1oAgenda
    ): PaginaAgenda {
        val elementos = mutableListOf<ElementoVisual>()
        val w = lienzo.ancho
        val h = lienzo.alto

        if (!cfg.imagenFondoBase64.isNullOrBlank()) {
            // Formato Sencillo: Imagen a página completa
            elementos.add(
                ElementoVisual.Imagen(
                    x = 0f,
                    y = 0f,
                    ancho = w,
                    alto = h,
                    base64Datos = cfg.imagenFondoBase64,
                    0f,
                    esFondoRapido = true
                )
            )
        } else {
            // Fondo de base sólido template
            elementos.add(
                ElementoVisual.Rectangulo(
                    x = 0f,
                    y = 0f,
                    ancho = w,
                    alto = h,
                    colorHex = cfg.colorFondoSuaveHex,
                    radioRedondeo = 0f,
                    esFondoRapido = true
                )
            )
            
            // Inyectar patrón suave de Doodles en el fondo
            inyectarPatronDoodles(elementos, lienzo, cfg)
            
            // Inyectar Composición Base de Fondos Generativos para mayor variedad estética
            val semillaContra = cfg.colorPrimarioHex.hashCode() * 31L + cfg.colorSecundarioHex.hashCode() * 17L + 107L
            when (cfg.tipoFondoPortada) {
                TipoFondoPortada.CIRCULOS_BURBUJAS -> inyectarComposicionGenerativaCirculos(elementos, lienzo, cfg, semillaContra)
                TipoFondoPortada.POLIGONOS_MODERNOS -> inyectarComposicionGenerativaPoligonos(elementos, lienzo, cfg, semillaContra)
                TipoFondoPortada.ESCUDO_NACIONAL -> inyectarComposicionGenerativaEscudo(elementos, lienzo, cfg)
            }
        }
        
        // Doodles superpuestos encima del fondo
        inyectarPatronDoodles(elementos, lienzo, cfg)
        
        // Decoración en las esquinas inferiores con ramas/racimos
        val tamRacimo = 45f
        dibujarRacimoDecorativo(elementos, 40f, h - 40f, tamRacimo, cfg, true, false)
        dibujarRacimoDecorativo(elementos, w - 40f, h - 40f, tamRacimo, cfg, false, true)

        // Logo LoUsM discreto en el centro inferior
        val logoW = 14f
        val logoH = 17.4f
        elementos.add(
            ElementoVisual.IconoLousm(
                x = (w - logoW) / 2f,
                y = h - logoH - 18f,
                ancho = logoW,
                alto = logoH,
                colorHex = cfg.colorPrimarioHex,
                opacidad = 0.45f,
                esFondoRapido = true
            )
        )

        return PaginaAgenda("Contraportada", elementos)
    }
}
