/*
 * Turns agenda pages into desktop outputs and supplies the desktop versions of platform helpers.
 * The page renderer draws one PaginaAgenda into an AWT image. That image feeds the clipboard copy,
 * the shared PNG and a PDF whose pages are JPEG images, while a separate Apache POI path writes
 * rectangles and text blocks as vector PPTX shapes. The other helpers cover sharing, opening
 * files, theme detection, clipboard text and Gmail SMTP mail through AWT Desktop, the system
 * clipboard, a registry query and a raw TLS socket. The only shared state is fuentesCargadasJvm, a
 * font cache used by both text renderers. Many functions catch every exception and return null,
 * false, an empty list or just print the stack trace.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.solnorio.obtatec.productos.agendas.AgendasManager
import com.solnorio.obtatec.productos.agendas.DimensionLienzo
import com.solnorio.obtatec.productos.agendas.ElementoVisual
import com.solnorio.obtatec.productos.agendas.PaginaAgenda
import dev.gitlive.firebase.storage.Data
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Desktop
import java.awt.Font
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.image.BufferedImage
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.io.encoding.Base64
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.poi.sl.usermodel.ShapeType
import org.apache.poi.sl.usermodel.TextParagraph
import org.apache.poi.xslf.usermodel.XMLSlideShow

// Fuentes ya leídas, por el contenido de sus bytes (cada fuente de títulos es otro archivo).
private val fuentesCargadasJvm = java.util.concurrent.ConcurrentHashMap<Int, Font>()

fun getPlatform(): Platform = JVMPlatform()

fun obtenerTiempoActualMillis(): Long =
    System.currentTimeMillis()

/**
 * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between threads,
 * since SimpleDateFormat is not thread-safe. The result looks like "05/03/2024" in the default
 * locale.
 */
fun obtenerFechaActualFormatada(): String {
    val formato = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    return formato.format(Date())
}
fun byteArrayToFirebaseData(byteArray: ByteArray): Data {
    return Data(byteArray)
}
/**
 * Scans the .lousmcrm/media folder in the user's home for files named Agenda_*.pptx or
 * Agenda_*.pdf, in any letter case, and returns them newest first. Size is whole kilobytes by
 * integer division, so a 1500-byte file reports 1 and a 900-byte file reports 0.
 */
fun listarPresentacionesCreadas(): List<ArchivoCreacionLocal> {
    return try {
        val userHome = System.getProperty("user.home")
        val carpeta = File(userHome, ".lousmcrm/media")

        // A missing folder is a normal empty result, not an error.
        if (!carpeta.exists()) return emptyList()

        // Obtener las agendas exportadas (.pptx / .pdf) de la carpeta
        carpeta.listFiles()
            ?.filter { archivo ->
                archivo.isFile &&
                        archivo.name.startsWith("Agenda_", ignoreCase = true) &&
                        (archivo.name.endsWith(".pptx", ignoreCase = true) || archivo.name.endsWith(".pdf", ignoreCase = true))
            }
            ?.sortedByDescending { it.lastModified() } // Los más recientes primero
            ?.map { ArchivoCreacionLocal(
                nombre = it.name,
                rutaAbsoluta = it.absolutePath,
                tamanoKb = it.length() / 1024,
                fechaTimestamp = it.lastModified()
            ) } ?: emptyList()
    } catch (e: Exception) {
        // Any I/O or security failure also yields an empty list, so callers cannot tell it apart
        // from having no files.
        emptyList()
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 1. Generación de Powerpoint vectorial (.pptx) con Apache POI (JVM nativo)
// ─────────────────────────────────────────────────────────────────────────────
fun generarPresentacionPptx(
    paginas: List<PaginaAgenda>,
    lienzo: DimensionLienzo
): ByteArray? {
    // No pages means no file, and the slideshow is never created.
    if (paginas.isEmpty()) return null
    return try {
        val ppt = XMLSlideShow()

        // Configurar resolución de presentación acorde con el lienzo real de la plantilla
        ppt.setPageSize(java.awt.Dimension(lienzo.ancho.toInt(), lienzo.alto.toInt()))

        // Each page becomes one slide. Shapes are created in element order, so later elements are
        // stacked above earlier ones.
        paginas.forEach { pagina ->
            val slide = ppt.createSlide()

            pagina.elementos.forEach { el ->
                when (el) {
                    is ElementoVisual.Rectangulo -> {
                        val shape = slide.createAutoShape()
                        shape.shapeType = ShapeType.RECT
                        // Canvas units are used directly as slide points, because the page size
                        // above uses the same units. Values are truncated, so x = 10.7 becomes 10.
                        shape.setAnchor(Rectangle(el.x.toInt(), el.y.toInt(), el.ancho.toInt(), el.alto.toInt()))

                        // A blank colour becomes "12A19A", "TRANSPARENT" leaves the shape unfilled
                        // (frames and table borders) and any other invalid one becomes black.
                        val colorHex = el.colorHex.replace("#", "").trim().take(6).ifBlank { "12A19A" }
                        // The TRANSPARENT check reads the raw colorHex, not the trimmed six
                        // characters. A value such as "#12G" fails to parse and falls back to
                        // black.
                        val awtColor = if (el.colorHex.equals("TRANSPARENT", ignoreCase = true)) null
                            else try { Color(colorHex.toInt(16)) } catch (e: Exception) { Color.BLACK }

                        shape.fillColor = awtColor
                        // Rectangles never get an outline in the PPTX; only the fill is exported.
                        shape.lineColor = null
                    }
                    is ElementoVisual.BloqueTexto -> {
                        val box = slide.createTextBox()
                        box.clearText() // Limpiar texto por defecto
                        box.setAnchor(Rectangle(el.x.toInt(), el.y.toInt(), el.ancho.toInt(), el.alto.toInt()))

                        // Quitar los espaciadores internos predeterminados de PowerPoint (márgenes blancos en los bordes)
                        box.leftInset = 0.0
                        box.rightInset = 0.0
                        box.topInset = 0.0
                        box.bottomInset = 0.0

                        // For example, "#1E293B" becomes "1E293B", which parses to 0x1E293B. A
                        // blank value gives black.
                        val colorHex = el.colorHex.replace("#", "").trim().take(6).ifBlank { "000000" }
                        val awtColor = try { Color(colorHex.toInt(16)) } catch (e: Exception) { Color.BLACK }

                        // Mapear alineación horizontal de Compose a POI
                        val poiAlign = when (el.alineacion) {
                            androidx.compose.ui.text.style.TextAlign.Center -> TextParagraph.TextAlign.CENTER
                            androidx.compose.ui.text.style.TextAlign.Right -> TextParagraph.TextAlign.RIGHT
                            androidx.compose.ui.text.style.TextAlign.Justify -> TextParagraph.TextAlign.JUSTIFY
                            else -> TextParagraph.TextAlign.LEFT
                        }

                        // Dividir texto manual por cada salto de línea para mantener saltos exactos en el PPTX
                        val lineas = el.texto.split("\n")
                        // Each "\n"-separated line becomes its own paragraph with the same
                        // alignment, size, weight and colour. For example, "A\nB" gives two
                        // paragraphs, and empty text still gives one empty paragraph.
                        lineas.forEach { linea ->
                            val p = box.addNewTextParagraph()
                            p.setTextAlign(poiAlign)
                            val r = p.addNewTextRun()
                            r.setText(linea)
                            // tamanioPt is passed as points with no scaling, unlike the raster
                            // path, which multiplies by escalaDpi.
                            r.fontSize = el.tamanioPt.toDouble()
                            r.isBold = el.esNegrita
                            r.setFontColor(awtColor)
                        }
                    }
                    else -> {
                        // Los demás elementos no se exportan al PPTX
                    }
                }
            }
        }

        val out = ByteArrayOutputStream()
        // The slideshow is serialised into memory and then closed. The byte array is the whole
        // .pptx file.
        ppt.write(out)
        ppt.close()
        out.toByteArray()
    } catch (e: Exception) {
        // Any failure while building or writing returns null after printing the stack trace.
        e.printStackTrace()
        null
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 2. Detección del tema de Windows
// ─────────────────────────────────────────────────────────────────────────────
fun consultarTemaOscuroWindows(): Boolean {
    // Runs "reg query" on the theme key and treats output naming AppsUseLightTheme with a 0x0
    // value as dark mode. Off Windows, or if reg cannot start, the exception path returns false,
    // which means light.
    return try {
        val proceso = ProcessBuilder(
            "reg", "query",
            "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize",
            "/v", "AppsUseLightTheme"
        ).redirectErrorStream(true).start()

        // stderr is merged into stdout, and the output is read fully before waitFor, so the child
        // process cannot stall on a full pipe while this thread waits.
        val salida = proceso.inputStream.bufferedReader().use { it.readText() }
        proceso.waitFor()

        // Si contiene 0x0, el tema claro está desactivado => Oscuro
        salida.contains("AppsUseLightTheme") && salida.contains("0x0")
    } catch (e: Exception) {
        false
    }
}

@Composable
fun observarTemaSistemaDesktop(): Boolean {
    // The first composition queries the theme synchronously, so the first frame already has a
    // value. remember keeps the state across recompositions.
    val esOscuro = remember { mutableStateOf(consultarTemaOscuroWindows()) }

    // Volver a consultar el tema en segundo plano
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this enters composition and re-queries on the
        // IO dispatcher. There is no polling, so theme changes after that are not seen until the
        // composable re-enters.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            esOscuro.value = consultarTemaOscuroWindows()
        }
    }

    return esOscuro.value
}

/**
 * Rasterises one page at escalaDpi pixels per canvas unit. Elements are painted in list order onto
 * an opaque white ARGB image. Every element's box is scaled by the same factor, so escalaDpi only
 * changes resolution, never layout.
 */
fun renderizarPaginaABufferedImageJvm(
    pagina: PaginaAgenda,
    lienzo: DimensionLienzo,
    escalaDpi: Float = 2.0f
): BufferedImage {
    // For example, a 595 x 842 canvas at the default 2.0 gives a 1190 x 1684 image. A zero or
    // negative size is clamped to 1 pixel so BufferedImage does not reject it.
    val anchoPx = (lienzo.ancho * escalaDpi).toInt().coerceAtLeast(1)
    val altoPx = (lienzo.alto * escalaDpi).toInt().coerceAtLeast(1)

    val image = BufferedImage(anchoPx, altoPx, BufferedImage.TYPE_INT_ARGB)
    val g2d = image.createGraphics()

    // Activar Antialiasing de ultra calidad (suaviza bordes vectorialmente como de Canva)
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)

    // Rellenar el lienzo completo de blanco para no transparentar
    g2d.color = Color.WHITE
    // The white fill makes every pixel opaque. That is why the PDF path can flatten to RGB without
    // changing colours.
    g2d.fillRect(0, 0, anchoPx, altoPx)

    // Painter's order: later elements cover earlier ones. Coordinates are scaled once here and
    // reused by every branch.
    pagina.elementos.forEach { el ->
        val x = el.x * escalaDpi
        val y = el.y * escalaDpi
        val w = el.ancho * escalaDpi
        val h = el.alto * escalaDpi

        when (el) {
            is ElementoVisual.Rectangulo -> {
                val esTransparente = el.colorHex.equals("TRANSPARENT", ignoreCase = true) ||
                        el.colorHex.isBlank()

                // drawRoundRect takes arc diameters, so the corner radius is doubled. For example,
                // radius 6 at scale 2 gives an arc of 24 px.
                val arc = (el.radioEsquinaPt * escalaDpi * 2).toInt()

                // Dibujar fondo de forma segura
                if (!esTransparente) {
                    val hex = el.colorHex.removePrefix("#").trim().take(6).ifBlank { "FFFFFF" }
                    val c = try { Color(hex.toInt(16)) } catch (e: Exception) { Color.WHITE }

                    // Opacity 0..1 maps to alpha 0..255 with truncation. For example, 0.5 gives
                    // 127, and values outside the range are clamped.
                    val alpha = (el.opacidad * 255).toInt().coerceIn(0, 255)
                    g2d.color = Color(c.red, c.green, c.blue, alpha)

                    // Pintar el rectángulo sólido
                    g2d.fillRoundRect(x.toInt(), y.toInt(), w.toInt(), h.toInt(), arc, arc)
                }

                // Dibujar borde (independiente del relleno, para rectángulos vacíos punteados)
                val colorBordeHex = el.colorBordeHex
                // The border is drawn only with a non-blank colour and a positive width, whether
                // or not the fill is transparent. This lets an unfilled rectangle show just a
                // dashed outline.
                if (colorBordeHex != null && colorBordeHex.isNotBlank() && el.grosorBordePt > 0f) {
                    val hexBorde = colorBordeHex.removePrefix("#").trim().take(6)
                    val cBorde = try { Color(hexBorde.toInt(16)) } catch (e: Exception) { Color.GRAY }

                    g2d.color = cBorde
                    g2d.stroke = if (el.esPunteado) {
                        val f = el.grosorBordePt * escalaDpi
                        // Dashes and gaps are each 4 canvas units, scaled like everything else. At
                        // scale 2 that gives 8 px on and 8 px off.
                        val fs = floatArrayOf(4f * escalaDpi, 4f * escalaDpi)
                        BasicStroke(f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, fs, 0f)
                    } else {
                        BasicStroke(el.grosorBordePt * escalaDpi)
                    }

                    g2d.drawRoundRect(x.toInt(), y.toInt(), w.toInt(), h.toInt(), arc, arc)
                }
            }
            is ElementoVisual.Elipse -> {
                val esTransparente = el.colorHex.equals("TRANSPARENT", ignoreCase = true) ||
                        el.colorHex.isBlank()

                if (!esTransparente) {
                    // A blank colour is already excluded by esTransparente, so the "12A19A"
                    // default here only matters if the value trims down to blank.
                    val hex = el.colorHex.removePrefix("#").trim().take(6).ifBlank { "12A19A" }
                    val c = try { Color(hex.toInt(16)) } catch (e: Exception) { Color.BLACK }

                    val alpha = (el.opacidad * 255).toInt().coerceIn(0, 255)
                    g2d.color = Color(c.red, c.green, c.blue, alpha)

                    g2d.fillOval(x.toInt(), y.toInt(), w.toInt(), h.toInt())
                }
            }
            is ElementoVisual.Imagen -> {
                try {
                    // substringAfter returns the whole string when "base64," is absent, so both
                    // data URIs and bare Base64 are accepted. Any decode or read failure skips the
                    // image silently.
                    val cleanBase64 = el.base64.substringAfter("base64,").trim()
                    val bytes = Base64.Default.decode(cleanBase64)
                    val img = ImageIO.read(ByteArrayInputStream(bytes))
                    if (img != null) {
                        // For 90 or 270 degrees, the draw box is swapped and centred on the
                        // original box so the rotated result fills it. For example, x=10, y=20,
                        // w=100, h=40 gives a 40 x 100 box at (40, -10). Rotating that box about
                        // (60, 40) brings it back to 100 x 40.
                        val esRotado90 = abs(el.rotacionDeg) == 90f || abs(el.rotacionDeg) == 270f
                        val finalW = if (esRotado90) h else w
                        val finalH = if (esRotado90) w else h
                        val finalX = if (esRotado90) x + (w - finalW) / 2 else x
                        val finalY = if (esRotado90) y + (h - finalH) / 2 else y

                        // The transform is saved and restored, so the rotation applies only to
                        // this element.
                        val oldTransform = g2d.transform
                        if (el.rotacionDeg != 0f) {
                            g2d.rotate(Math.toRadians(el.rotacionDeg.toDouble()), (x + w/2).toDouble(), (y + h/2).toDouble())
                        }
                        g2d.drawImage(img, finalX.toInt(), finalY.toInt(), finalW.toInt(), finalH.toInt(), null)
                        g2d.transform = oldTransform
                    }
                } catch (e: Exception) {
                    // Omitir si no se puede decodificar
                }
            }
            is ElementoVisual.BloqueTexto -> {
                val hex = el.colorHex.removePrefix("#").trim().take(6).ifBlank { "000000" }
                val c = try { Color(hex.toInt(16)) } catch (e: Exception) { Color.BLACK }
                g2d.color = c

                val estilo = if (el.esNegrita) Font.BOLD else Font.PLAIN
                // This integer size only seeds the fallback font. deriveFont below applies the
                // exact fractional size.
                val tamanioPx = (el.tamanioPt * escalaDpi).toInt()

                // FORZADO INTELIGENTE: Si el usuario eligió Panton en el Canva, cargarla; de lo contrario usar SansSerif
                val font = if (el.fuente.contains("Panton", ignoreCase = true) && AgendasManager.pantonBytes != null) {
                    obtenerFontPantonJvm(AgendasManager.pantonBytes!!) ?: Font(Font.SANS_SERIF, estilo, tamanioPx)
                } else {
                    Font(Font.SANS_SERIF, estilo, tamanioPx)
                }
                // The Panton font is used only when the element's font name contains "Panton" and
                // AgendasManager holds bytes. Otherwise, or if loading fails, SansSerif is used.
                val fontDerivado = font.deriveFont(estilo, el.tamanioPt * escalaDpi)

                g2d.font = fontDerivado

                val esRotado90 = abs(el.rotacionDeg) == 90f || abs(el.rotacionDeg) == 270f
                val finalW = if (esRotado90) h else w
                val finalH = if (esRotado90) w else h
                val finalX = if (esRotado90) x + (w - finalW) / 2 else x
                val finalY = if (esRotado90) y + (h - finalH) / 2 else y

                val oldTransform = g2d.transform
                if (el.rotacionDeg != 0f) {
                    g2d.rotate(Math.toRadians(el.rotacionDeg.toDouble()), (x + w/2).toDouble(), (y + h/2).toDouble())
                }

                val fontMetrics = g2d.fontMetrics
                val lineas = el.texto.split("\n")
                val lineHeight = fontMetrics.height
                // The text block is centred vertically in its box. For example, with a box of
                // finalH = 100, three lines of height 20 and ascent 15, the first baseline is
                // finalY + 20 + 15.
                val totalTextHeight = lineHeight * lineas.size

                // Centrado tipo Canva (tanto horizontal como vertical dentro del recuadro)
                var currentY = (finalY + (finalH - totalTextHeight) / 2) + fontMetrics.ascent
                lineas.forEach { linea ->
                    val lineWidth = fontMetrics.stringWidth(linea)
                    // Justify has no raster equivalent here and draws left-aligned, although the
                    // PPTX path maps it to JUSTIFY.
                    val currentX = when (el.alineacion) {
                        androidx.compose.ui.text.style.TextAlign.Center -> finalX + (finalW - lineWidth) / 2
                        androidx.compose.ui.text.style.TextAlign.Right -> finalX + finalW - lineWidth
                        else -> finalX
                    }
                    g2d.drawString(linea, currentX.toInt(), currentY.toInt())
                    currentY += lineHeight
                }
                g2d.transform = oldTransform
            }
            is ElementoVisual.DoodleVector -> {
                // El trazo SVG ocupa su viewport (viewW x viewH), escalado a la caja del elemento y
                // girado sobre su centro; relleno par-impar, como en la vista previa.
                val forma = pathSvgAwtJvm(el.pathData) ?: return@forEach
                // An empty or unreadable path skips this element entirely through return@forEach.
                val oldTransform = g2d.transform
                if (el.rotacionDeg != 0f) {
                    g2d.rotate(Math.toRadians(el.rotacionDeg.toDouble()), (x + w / 2).toDouble(), (y + h / 2).toDouble())
                }
                // The transforms apply to path points in reverse order: the path is scaled from
                // its viewport, moved to the box origin, then rotated about the box centre.
                g2d.translate(x.toDouble(), y.toDouble())
                // For example, a 24-unit viewport in a 200 px box scales by 200/24, about 8.33. A
                // zero viewport size is clamped to 1 to avoid dividing by zero.
                g2d.scale((w / el.viewW.coerceAtLeast(1)).toDouble(), (h / el.viewH.coerceAtLeast(1)).toDouble())
                g2d.color = colorConOpacidadJvm(el.colorHex, el.opacidad)
                g2d.fill(forma)
                g2d.transform = oldTransform
            }
            is ElementoVisual.IconoLousm -> {
                // Sin arte del isotipo: una sola forma sólida en su color ocupa su lugar.
                g2d.color = colorConOpacidadJvm(el.colorHex, el.opacidad)
                // The corner arc is 40% of the shorter side. For example, an 80 x 50 px box gets
                // an arc of 20.
                val arc = (minOf(w, h) * 0.4f).toInt()
                g2d.fillRoundRect(x.toInt(), y.toInt(), w.toInt(), h.toInt(), arc, arc)
            }
            is ElementoVisual.MarcaAguaLousm -> {
                // Sello de la muestra: texto principal grande en diagonal y el aviso debajo.
                val oldTransform = g2d.transform
                // The watermark is rotated -35 degrees about the centre of its box and is always
                // drawn in a fixed slate colour at the element's opacity.
                g2d.rotate(Math.toRadians(-35.0), (x + w / 2).toDouble(), (y + h / 2).toDouble())
                g2d.color = colorConOpacidadJvm("#94A3B8", el.opacidad)
                // Font sizes follow the box width: 22% of it for the main text and 3.5% for the
                // notice. For example, a 1000 px box gives 220 px and 35 px.
                g2d.font = Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(w * 0.22f)
                var fm = g2d.fontMetrics
                g2d.drawString(el.textoPrincipal, x + (w - fm.stringWidth(el.textoPrincipal)) / 2, y + h / 2)
                g2d.font = Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(w * 0.035f)
                fm = g2d.fontMetrics
                // The main text's baseline sits at the box centre. The notice's baseline is 1.6 of
                // its own line heights lower, and each text is centred horizontally on its own
                // measured width.
                g2d.drawString(el.textoSecundario, x + (w - fm.stringWidth(el.textoSecundario)) / 2, y + h / 2 + fm.height * 1.6f)
                g2d.transform = oldTransform
            }
        }
    }

    // The graphics context is released only after every element is drawn. The image stays valid
    // afterwards.
    g2d.dispose()
    return image
}

// "#RRGGBB" con la opacidad dada; un color ilegible queda gris.
private fun colorConOpacidadJvm(colorHex: String, opacidad: Float): Color {
    // Keeps the first six hex digits after "#". Anything unparsable becomes grey, and opacity is
    // converted to alpha as in the page renderer, so "#FF0000" at 0.25 gives red with alpha 63.
    val hex = colorHex.removePrefix("#").trim().take(6)
    val c = try { Color(hex.toInt(16)) } catch (e: Exception) { Color.GRAY }
    return Color(c.red, c.green, c.blue, (opacidad * 255).toInt().coerceIn(0, 255))
}

// Convierte un trazo SVG (datos "d") en una forma AWT; las cónicas de Skia se aproximan con cuadráticas.
private fun pathSvgAwtJvm(pathData: String): java.awt.geom.Path2D? {
    // Skia parses the SVG "d" string. Its segments are then copied into an AWT path with the
    // even-odd rule, matching the fill used for the preview.
    val skia = org.jetbrains.skia.Path.makeFromSVGString(pathData)
    val forma = java.awt.geom.Path2D.Float(java.awt.geom.Path2D.WIND_EVEN_ODD)
    var vacio = true
    // Iterating the Skia path yields one segment per verb. Segments missing the points their verb
    // needs are skipped.
    for (seg in skia) {
        if (seg == null) continue
        val p0 = seg.p0; val p1 = seg.p1; val p2 = seg.p2; val p3 = seg.p3
        when (seg.verb) {
            org.jetbrains.skia.PathVerb.MOVE -> if (p0 != null) forma.moveTo(p0.x, p0.y)
            org.jetbrains.skia.PathVerb.LINE -> if (p1 != null) forma.lineTo(p1.x, p1.y)
            // A conic's weight is dropped and it is drawn as a quadratic through the same control
            // point, so arcs come out approximate.
            org.jetbrains.skia.PathVerb.QUAD, org.jetbrains.skia.PathVerb.CONIC -> if (p1 != null && p2 != null) forma.quadTo(p1.x, p1.y, p2.x, p2.y)
            org.jetbrains.skia.PathVerb.CUBIC -> if (p1 != null && p2 != null && p3 != null) forma.curveTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y)
            org.jetbrains.skia.PathVerb.CLOSE -> forma.closePath()
            else -> {}
        }
        // Any non-null segment, even a lone CLOSE, marks the shape as non-empty.
        vacio = false
    }
    // The Skia path holds native memory and is closed once its segments are copied.
    skia.close()
    return if (vacio) null else forma
}


/**
 * Renders the page at the default scale 2.0 and puts it on the system clipboard as an image.
 * Returns false if rendering or clipboard access throws.
 */
fun copiarPaginaAlPortapapeles(pagina: PaginaAgenda, lienzo: DimensionLienzo): Boolean {
    return try {
        val imagenBuffered = renderizarPaginaABufferedImageJvm(pagina, lienzo)

        val transferable = object : Transferable {
            override fun getTransferDataFlavors(): Array<DataFlavor> = arrayOf(DataFlavor.imageFlavor)
            override fun isDataFlavorSupported(flavor: DataFlavor?): Boolean = flavor == DataFlavor.imageFlavor
            // The rendered image is returned for any requested flavour. Only imageFlavor is
            // advertised, so callers should not ask for any other.
            override fun getTransferData(flavor: DataFlavor?): Any = imagenBuffered
        }

        Toolkit.getDefaultToolkit().systemClipboard.setContents(transferable, null)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

// Texto del portapapeles del sistema, o null si no hay texto (lo pega inyectarCopiaEnEstado).
fun leerTextoPortapapeles(): String? {
    return try {
        val portapapeles = Toolkit.getDefaultToolkit().systemClipboard
        // Returns null when the clipboard holds no text or the data is not a String. Access errors
        // also return null.
        if (portapapeles.isDataFlavorAvailable(DataFlavor.stringFlavor)) portapapeles.getData(DataFlavor.stringFlavor) as? String else null
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Writes the page as a PNG, copies it to the clipboard and opens the PNG in the default viewer.
 * The page is rendered twice, because the clipboard copy renders it again.
 */
fun compartirPaginaComoImagen(
    pagina: PaginaAgenda,
    lienzo: DimensionLienzo
) {
    try {
        val imagenBuffered = renderizarPaginaABufferedImageJvm(pagina, lienzo)

        // 1. Guardar en disco
        val userHome = System.getProperty("user.home")
        // The media folder is created on demand, so the first share works on a fresh profile.
        val carpeta = File(userHome, ".lousmcrm/media").apply { if (!exists()) mkdirs() }
        // A fixed file name means each share overwrites the previous PNG.
        val archivo = File(carpeta, "agenda_pagina_compartida.png")

        ImageIO.write(imagenBuffered, "PNG", archivo)

        // 2. Copiar al portapapeles del sistema
        copiarPaginaAlPortapapeles(pagina, lienzo)

        // 3. Abrir la imagen con la aplicación predeterminada del sistema
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            // Opening is skipped where Desktop or its OPEN action is unavailable. The file and
            // clipboard copy still remain.
            Desktop.getDesktop().open(archivo)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  Barras de sistema: en desktop no hay nada que sincronizar — no-op.
// ─────────────────────────────────────────────────────────────────────────────
@Composable fun SincronizarBarrasSistema(esOscuro: Boolean) { }

/**
 * The returned lambda is remembered once, so the same instance survives recompositions. Its file
 * path argument is ignored, and only the description text is sent to the WhatsApp Web compose page
 * in the browser.
 */
@Composable
fun rememberWhatsAppShare(): (rutaLocal: String, mensajeTexto: String) -> Unit {
    return remember {
        { _: String, textoDescripcion: String ->
            try {
                // URLEncoder uses form encoding, so spaces become "+" and non-ASCII text becomes
                // UTF-8 percent escapes.
                val textoCodificado = URLEncoder.encode(textoDescripcion, StandardCharsets.UTF_8.toString())
                val url = "https://web.whatsapp.com/send?text=$textoCodificado"
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(URI(url))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Behaves like rememberWhatsAppShare: the Base64 argument is ignored and only the text is opened
 * in the browser.
 */
@Composable
fun rememberWhatsAppShareBase64(): (base64Data: String, mensajeTexto: String) -> Unit {
    return remember {
        { _: String, textoDescripcion: String ->
            try {
                val textoCodificado = URLEncoder.encode(textoDescripcion, StandardCharsets.UTF_8.toString())
                val url = "https://web.whatsapp.com/send?text=$textoCodificado"
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(URI(url))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Writes a minimal PDF 1.4 by hand, with one page per image. Each page is the size of the canvas
 * in points and shows the image stretched over the whole page. Offsets are recorded in
 * object-number order so the xref table lines up with objects 1 to 2+3n.
 */
private fun crearPdfDesdeImagenesJvm(
    imagenes: List<BufferedImage>,
    anchoPt: Int,
    altoPt: Int
): ByteArray? {
    return try {
        val bos = ByteArrayOutputStream()
        val writer = OutputStreamWriter(bos, StandardCharsets.ISO_8859_1)
        val offsets = mutableListOf<Long>()

        // Flushes after every write so bos.size() is the true byte offset of the next object. The
        // JPEG bytes written straight to bos also land after the text that precedes them.
        fun writeStr(s: String) {
            writer.write(s)
            writer.flush()
        }

        writeStr("%PDF-1.4\n")

        val n = imagenes.size

        offsets.add(bos.size().toLong())
        writeStr("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")

        offsets.add(bos.size().toLong())
        // Page objects are 3, 6, 9 and so on. For example, two images give Kids "3 0 R 6 0 R".
        val kids = (0 until n).joinToString(" ") { "${3 + it * 3} 0 R" }
        writeStr("2 0 obj\n<< /Type /Pages /Kids [ $kids ] /Count $n >>\nendobj\n")

        // Each page takes three consecutive objects: page, content stream, then image. For i = 1
        // these are 6, 7 and 8.
        for (i in 0 until n) {
            val pageObj = 3 + i * 3
            val contentObj = 4 + i * 3
            val imgObj = 5 + i * 3

            offsets.add(bos.size().toLong())
            writeStr("$pageObj 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [ 0 0 $anchoPt $altoPt ] " +
                    "/Resources << /XObject << /Im$i $imgObj 0 R >> >> " +
                    "/Contents $contentObj 0 R >>\nendobj\n")

            // The matrix scales the image's unit square to the full page, so a 595 x 842 page
            // draws the image at 595 x 842 points whatever its pixel size.
            val contentData = "q $anchoPt 0 0 $altoPt 0 0 cm /Im$i Do Q\n"
            offsets.add(bos.size().toLong())
            // The ISO-8859-1 writer gives one byte per character, so the string length equals the
            // stream's byte length.
            writeStr("$contentObj 0 obj\n" +
                    "<< /Length ${contentData.length} >>\n" +
                    "stream\n" +
                    "$contentData\n" +
                    "endstream\n" +
                    "endobj\n")

            val imgBos = ByteArrayOutputStream()
            // The JPEG bytes are embedded as-is with DCTDecode. The caller must pass images
            // without alpha, which is why generarPdfDesdePaginas flattens them to RGB first.
            javax.imageio.ImageIO.write(imagenes[i], "JPEG", imgBos)
            val imgBytes = imgBos.toByteArray()

            offsets.add(bos.size().toLong())
            writeStr("$imgObj 0 obj\n" +
                    "<< /Type /XObject /Subtype /Image /Width ${imagenes[i].width} /Height ${imagenes[i].height} " +
                    "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${imgBytes.size} >>\n" +
                    "stream\n")
            // Binary image data goes directly to bos, bypassing the text writer, so no charset
            // conversion can alter it.
            bos.write(imgBytes)
            bos.flush()
            writeStr("\nendstream\nendobj\n")
        }

        // Recorded before the xref table is written, because startxref must point at the start of
        // the word "xref".
        val xrefOffset = bos.size()
        // Entry 0 is the mandatory free-list head, so the table has one more entry than the
        // objects written: 3n + 3 in total.
        writeStr("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (off in offsets) {
            // Each entry is exactly 20 bytes: a 10-digit offset, generation 00000, "n" and a space
            // plus newline.
            writeStr(String.format("%010d 00000 n \n", off))
        }
        writeStr("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xrefOffset\n%%EOF\n")

        writer.flush()
        bos.toByteArray()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Opens a local file with the system. In WhatsApp mode it instead opens WhatsApp Web with a
 * message and opens the file's folder so the file can be attached by hand. A missing file does
 * nothing.
 */
fun compartirArchivoNativo(
    rutaAbsoluta: String,
    soloWhatsApp: Boolean,
    texto: String,
    telefono: String = ""
) {
    try {
        val file = File(rutaAbsoluta)
        if (!file.exists()) return

        if (soloWhatsApp) {
            // En escritorio, no existe el Intent.ACTION_SEND: abrimos WhatsApp Web con el mensaje
            // y la carpeta del documento para que el usuario solo arrastre y suelte el archivo.
            if (Desktop.isDesktopSupported()) {
                val desktop = Desktop.getDesktop()

                // Armar el mensaje real para pasar a WhatsApp
                val mensajeDefecto = "Te comparto el documento: ${file.name}"
                // Blank text is replaced by a default message that names the file.
                val textoFinal = texto.ifBlank { mensajeDefecto }
                val textoCodificado = URLEncoder.encode(textoFinal, StandardCharsets.UTF_8.toString())

                // Limpiar el número
                val telLimpio = telefono.replace(Regex("[^0-9]"), "")

                // Auto-agregar prefijo 58 para móviles nacionales
                val telFinal = if (telLimpio.length == 11 && telLimpio.startsWith("04")) {
                    "58" + telLimpio.drop(1)
                } else if (telLimpio.length == 10 && telLimpio.startsWith("4")) {
                    "58$telLimpio"
                } else {
                    telLimpio
                }

                // The phone number is reduced to digits and then prefixed with 58 in two cases.
                // For example, "0400-111-2233" becomes "04001112233" and then "584001112233", and
                // "4001112233" becomes "584001112233". Other numbers are used as they are, and an
                // empty number omits the phone parameter.
                val rawUrl = if (telFinal.isNotBlank()) {
                    "https://web.whatsapp.com/send?phone=$telFinal&text=$textoCodificado"
                } else {
                    "https://web.whatsapp.com/send?text=$textoCodificado"
                }

                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(java.net.URI(rawUrl))
                }

                // The containing folder is opened rather than the file. A path without a parent
                // skips this step.
                val parentDir = file.parentFile
                if (parentDir != null && desktop.isSupported(Desktop.Action.OPEN)) {
                    // Abrir la carpeta que contiene el documento, en lugar de abrir el documento
                    desktop.open(parentDir)
                }
            }
        } else {
            // Outside WhatsApp mode, the file opens in its default application when Desktop OPEN
            // is supported.
            if (Desktop.isDesktopSupported()) {
                val desktop = Desktop.getDesktop()
                if (desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(file)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Sends one HTML message with PDF attachments over implicit TLS to Gmail's SMTP server on port
 * 465, authenticating with AUTH LOGIN. Work runs on the IO dispatcher. Each failed step closes the
 * socket and returns a failure carrying a user-facing message, and thrown errors also become
 * failures.
 */
suspend fun enviarCorreoInternoConAdjuntos(
    emailOrigen: String,
    claveAplicacionGmail: String,
    destinatarios: List<String>,
    asunto: String,
    mensajeHtml: String,
    adjuntos: List<AdjuntoPdfCorreo>
): Result<Unit> = withContext(Dispatchers.IO) {
    var socketAbierto: SSLSocket? = null
    try {
        // Eliminar cualquier espacio
        val claveLimpia = claveAplicacionGmail.replace(" ", "").trim()
        // Spaces are removed from the app password before this check, so "abcd efgh" is sent as
        // "abcdefgh". A blank sender or password fails before any network use.
        if (emailOrigen.isBlank() || claveLimpia.isBlank()) {
            return@withContext Result.failure(Exception("Falta configurar la Clave de Aplicación en tu Perfil."))
        }

        // Conectar con el servidor SMTP seguro de Gmail (Puerto 465 SSL)
        val factory = SSLSocketFactory.getDefault()
        val socket = factory.createSocket("smtp.gmail.com", 465) as SSLSocket
        // The socket is kept outside the try so the catch block can close it if a later step
        // throws.
        socketAbierto = socket
        // Setting the HTTPS endpoint identification makes the TLS handshake check that the
        // certificate matches the host name.
        socket.sslParameters = socket.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
        // Any single read waiting more than 45 s throws SocketTimeoutException, which the catch
        // turns into a failure.
        socket.soTimeout = 45000 // 45 segundos máximo de espera de red

        val reader = BufferedReader(InputStreamReader(socket.inputStream, StandardCharsets.UTF_8))
        val writer = BufferedWriter(OutputStreamWriter(socket.outputStream, StandardCharsets.UTF_8))

        // Función para leer el código y asegurar la conexión SMTP soportando multilínea
        fun leerCodigoSmtp(): Int {
            // Reads one SMTP reply, following continuation lines of the form "250-..." until a
            // line whose fourth character is a space. It returns that last line's code. For
            // example, "250-SIZE" then "250 OK" gives 250, and end of stream before any line gives
            // -1.
            var codigo = -1
            var linea: String
            while (true) {
                linea = reader.readLine() ?: break
                if (linea.length >= 3) {
                    codigo = linea.substring(0, 3).toIntOrNull() ?: -1
                }
                // Si el cuarto carácter es un espacio (ejemplo "250 OK"), terminó la respuesta multilínea
                if (linea.length < 4 || linea[3] == ' ') {
                    break
                }
            }
            return codigo
        }

        // Función para enviar y esperar comandos SMTP
        fun enviarComando(comando: String, esperado: Int): Boolean {
            // Each command is ended with CRLF and flushed before its reply is read, so commands
            // and replies stay paired one to one.
            writer.write("$comando\r\n")
            writer.flush()
            val code = leerCodigoSmtp()
            return code == esperado
        }

        // The server's greeting must be 220 before any command is sent.
        if (leerCodigoSmtp() != 220) {
            socket.close()
            return@withContext Result.failure(Exception("No se pudo conectar al servidor de Gmail."))
        }

        if (!enviarComando("EHLO app.example", 250)) {
            socket.close()
            return@withContext Result.failure(Exception("Error iniciando protocolo SMTP."))
        }

        if (!enviarComando("AUTH LOGIN", 334)) {
            socket.close()
            return@withContext Result.failure(Exception("El servidor rechazó AUTH LOGIN."))
        }

        // Autenticación Base64
        val userB64 = Base64.Default.encode(emailOrigen.trim().toByteArray(StandardCharsets.UTF_8))
        // Username and password are sent as Base64 lines. The server answers 334 after the
        // username and 235 after the password once login succeeds.
        if (!enviarComando(userB64, 334)) {
            socket.close()
            return@withContext Result.failure(Exception("Correo de origen rechazado."))
        }

        val passB64 = Base64.Default.encode(claveLimpia.toByteArray(StandardCharsets.UTF_8))
        if (!enviarComando(passB64, 235)) {
            socket.close()
            return@withContext Result.failure(Exception("Clave de Aplicación de Gmail incorrecta."))
        }

        // Sobres
        if (!enviarComando("MAIL FROM:<${emailOrigen.trim()}>", 250)) {
            socket.close()
            return@withContext Result.failure(Exception("Error configurando remitente."))
        }

        // Each recipient's reply is read to keep commands and replies in step. Its code does not
        // stop the send.
        for (dest in destinatarios) {
            enviarComando("RCPT TO:<${dest.trim()}>", 250)
        }

        // Iniciar Datos
        if (!enviarComando("DATA", 354)) {
            socket.close()
            return@withContext Result.failure(Exception("Error iniciando envío de datos."))
        }

        // Construir el archivo MIME Multipart (HTML + Múltiples Adjuntos Base64)
        val boundary = "----=_Part_Lousm_${System.currentTimeMillis()}"
        // The subject is a UTF-8 Base64 encoded-word, so accented text survives in a header that
        // must be ASCII.
        val asuntoB64Enc = Base64.Default.encode(asunto.toByteArray(StandardCharsets.UTF_8))
        val asuntoB64 = "=?UTF-8?B?$asuntoB64Enc?="

        writer.write("From: <${emailOrigen.trim()}>\r\n")
        writer.write("To: ${destinatarios.joinToString(", ") { "<${it.trim()}>" }}\r\n")
        writer.write("Subject: $asuntoB64\r\n")
        writer.write("MIME-Version: 1.0\r\n")
        // The empty line after Content-Type ends the headers. The boundary includes the current
        // time, so it is unlikely to appear inside the Base64 parts.
        writer.write("Content-Type: multipart/mixed; boundary=\"$boundary\"\r\n\r\n")

        // Cuerpo HTML
        writer.write("--$boundary\r\n")
        writer.write("Content-Type: text/html; charset=\"UTF-8\"\r\n")
        writer.write("Content-Transfer-Encoding: base64\r\n\r\n")
        val html64 = Base64.Default.encode(mensajeHtml.toByteArray(StandardCharsets.UTF_8))
        // Kotlin's Default Base64 does not wrap lines, so the text is cut into 76-character lines
        // to respect MIME line length.
        html64.chunked(76).forEach { writer.write(it + "\r\n") }
        writer.write("\r\n")

        // Iterar adjuntos
        for (adj in adjuntos) {
            // Sanear caracteres especiales del nombre para evitar quiebres en headers
            val nombreSeguro = adj.nombreArchivo.replace("\"", "").replace("\r", "").replace("\n", "")
            // Quotes and CR/LF are stripped from the file name, so it cannot close the quoted
            // value or start a new header line.
            writer.write("--$boundary\r\n")
            writer.write("Content-Type: application/pdf; name=\"$nombreSeguro\"\r\n")
            writer.write("Content-Disposition: attachment; filename=\"$nombreSeguro\"\r\n")
            writer.write("Content-Transfer-Encoding: base64\r\n\r\n")
            val pdf64 = Base64.Default.encode(adj.bytesPdf)
            pdf64.chunked(76).forEach { writer.write(it + "\r\n") }
            writer.write("\r\n")
        }

        writer.write("--$boundary--\r\n")
        // The lone dot ends DATA. Base64 text never contains ".", so no body line can end the
        // message early.
        writer.write(".\r\n")
        writer.flush()

        // Verificar confirmación final de Gmail leyendo el código SMTP de respuesta estricta
        val codigoData = leerCodigoSmtp()

        // Despedida
        enviarComando("QUIT", 221)
        socket.close()

        // Success depends only on the 250 reply to the message data. The QUIT reply is not
        // checked.
        if (codigoData == 250) {
            Result.success(Unit)
        } else {
            Result.failure(Exception("Error al procesar el envío (Código $codigoData)."))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Closing is wrapped in runCatching so a close error cannot replace the original exception
        // in the result.
        runCatching { socketAbierto?.close() }
        Result.failure(e)
    }
}

@Composable
fun rememberGestorArchivosLocales(): GestorArchivosLocales {
    // The desktop file manager is created once per composition position and reused across
    // recompositions.
    return remember { ArchivosLocalesDesktop() }
}

/**
 * Downloads the image on a new thread so the caller is not blocked, then puts it on the clipboard.
 * Unreadable formats, for which ImageIO returns null, leave the clipboard unchanged, and errors
 * are only printed.
 */
fun copiarImagenNativa(urlImagen: String) {
    Thread {
        try {
            val url = java.net.URL(urlImagen)
            val imagenBuffered = ImageIO.read(url)
            if (imagenBuffered != null) {
                val transferable = object : Transferable {
                    override fun getTransferDataFlavors(): Array<DataFlavor> = arrayOf(DataFlavor.imageFlavor)
                    override fun isDataFlavorSupported(flavor: DataFlavor?): Boolean = flavor == DataFlavor.imageFlavor
                    override fun getTransferData(flavor: DataFlavor?): Any = imagenBuffered
                }
                Toolkit.getDefaultToolkit().systemClipboard.setContents(transferable, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}

fun limpiarRutaLocal(rutaCruda: String): String {
    // Any string starting with "http" is returned untouched.
    if (rutaCruda.startsWith("http")) return rutaCruda
    return try {
        var decodificada = java.net.URLDecoder.decode(rutaCruda, "UTF-8")
        var limpia = decodificada
            .replace("file:///", "")
            .replace("file://", "")
            .replace("file:/", "")
        // A file URI that lost its leading slash, and is not a Windows drive path, gets the slash
        // back. So "home/u/a.pdf" becomes "/home/u/a.pdf".
        if (decodificada.startsWith("file:/") && !limpia.startsWith("/") && !Regex("^[A-Za-z]:").containsMatchIn(limpia)) {
            limpia = "/$limpia"
        }

        // Convertir a ruta absoluta nativa del SO (esto arregla todas las barras)
        java.io.File(limpia).absolutePath
    } catch (e: Exception) {
        // Malformed percent escapes make the decoder throw, and the raw input is returned
        // unchanged.
        rutaCruda
    }
}

suspend fun quitarFondoImagenIA(imageBytes: ByteArray): ByteArray {
    // En escritorio no se quita el fondo: se devuelven los bytes sin cambios.
    return imageBytes
}

/**
 * A missing file, or a platform without Desktop, does nothing. Errors from the open call are only
 * printed.
 */
fun abrirDocumentoNativo(rutaLocal: String) {
    try {
        val file = File(rutaLocal)
        if (file.exists() && Desktop.isDesktopSupported()) {
            Desktop.getDesktop().open(file)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The remembered lambda ignores its second argument and simply opens the local file.
 */
@Composable
fun rememberCompartidorArchivoNativo(): (nombreLocal: String, urlFirebase: String) -> Unit {
    return remember {
        { rutaLocal: String, _: String ->
            abrirDocumentoNativo(rutaLocal)
        }
    }
}

@Composable
fun ConfigurarDialogoAjusteResize() {
    // No-op en escritorio
}

/**
 * Returns null both for bytes ImageIO cannot recognise and for read errors.
 */
fun byteArrayToImageBitmap(bytes: ByteArray): ImageBitmap? {
    return try {
        val bufferedImage = ImageIO.read(ByteArrayInputStream(bytes))
        bufferedImage?.toComposeImageBitmap()
    } catch (e: Exception) {
        null
    }
}

/**
 * Each font is loaded once per distinct bytes and reused, so every title font keeps its own face.
 * A failed load is not cached, so the next call tries again.
 */
private fun obtenerFontPantonJvm(fontBytes: ByteArray): Font? {
    // The cache key is the content hash of the bytes, so equal byte arrays share one Font even
    // when they are different array objects.
    fuentesCargadasJvm[fontBytes.contentHashCode()]?.let { return it }
    return try {
        val f = Font.createFont(Font.TRUETYPE_FONT, ByteArrayInputStream(fontBytes))
        // Only successfully created fonts are stored. Callers derive their own size and style from
        // the cached base font.
        fuentesCargadasJvm[fontBytes.contentHashCode()] = f
        f
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Renders bold, centred text into a transparent PNG at 3.5 pixels per point and returns the PNG as
 * Base64. Blank text or any error returns null.
 */
fun renderizarTextoPantonPng(
    texto: String,
    anchoPt: Float,
    altoPt: Float,
    tamanioPt: Float,
    colorHex: String,
    fontBytes: ByteArray?
): String? {
    if (texto.isBlank()) return null
    return try {
        val scale = 3.5f // Escala de dpi alta para que el texto no se pixele
        // For example, a 200 x 50 point box gives 700 x 175 px. Each side is at least 10 px.
        val wPx = (anchoPt * scale).toInt().coerceAtLeast(10)
        val hPx = (altoPt * scale).toInt().coerceAtLeast(10)

        val bufferedImage = java.awt.image.BufferedImage(wPx, hPx, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        val g2d = bufferedImage.createGraphics()
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

        // Extraer y cargar tipografía
        val font = if (fontBytes != null && fontBytes.isNotEmpty()) {
            // Missing or empty font bytes, or a font that fails to load, fall back to bold
            // SansSerif.
            obtenerFontPantonJvm(fontBytes) ?: Font(Font.SANS_SERIF, Font.BOLD, (tamanioPt * scale).toInt())
        } else {
            Font(Font.SANS_SERIF, Font.BOLD, (tamanioPt * scale).toInt())
        }
        val fontDerivado = font.deriveFont(Font.BOLD, tamanioPt * scale)
        g2d.font = fontDerivado

        // Parsear color de fuente
        val colorInt = try {
            val cHex = if (colorHex.startsWith("#")) colorHex else "#$colorHex"
            // "#" is optional, and the alpha bits are masked off, so the colour is always opaque.
            // An unparsable value gives white.
            java.awt.Color.decode(cHex).rgb and 0xFFFFFF
        } catch (e: Exception) {
            java.awt.Color.WHITE.rgb and 0xFFFFFF
        }
        g2d.color = java.awt.Color(colorInt)

        val fontMetrics = g2d.fontMetrics
        val lineas = texto.split("\n")
        val lineHeight = fontMetrics.height
        val totalTextHeight = lineHeight * lineas.size
        // Lines are centred vertically as a block. The integer division can move the block by up
        // to half a pixel.
        var currentY = (hPx - totalTextHeight) / 2 + fontMetrics.ascent

        for (linea in lineas) {
            val lineWidth = fontMetrics.stringWidth(linea)
            // Each line is centred on its own width. A line wider than the image gets a negative x
            // and is clipped on both sides.
            val currentX = (wPx - lineWidth) / 2 // Centrado horizontal
            g2d.drawString(linea, currentX, currentY)
            currentY += lineHeight
        }

        g2d.dispose()

        val outputStream = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(bufferedImage, "PNG", outputStream)
        val pngBytes = outputStream.toByteArray()
        // The PNG bytes are returned as Base64 text, not raw bytes.
        Base64.Default.encode(pngBytes)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Produces a raster PDF: each page is rendered at 3 pixels per canvas unit and placed on a page of
 * canvas size. A 595-unit canvas therefore becomes a 595-point page holding a 1785-pixel-wide
 * image. No pages, or any failure, returns null.
 */
fun generarPdfDesdePaginas(
    paginas: List<PaginaAgenda>,
    lienzo: DimensionLienzo
): ByteArray? {
    if (paginas.isEmpty()) return null
    return try {
        // 1. Renderizar cada página en memoria como imagen sin transparencias
        val imagenes = paginas.map { pagina ->
            val argb = renderizarPaginaABufferedImageJvm(pagina, lienzo, escalaDpi = 3.0f)
            // Convertir a RGB sólido (TYPE_INT_RGB) para evitar errores de paleta indexada / color model al procesar JPEG
            val rgb = java.awt.image.BufferedImage(
                argb.width,
                argb.height,
                java.awt.image.BufferedImage.TYPE_INT_RGB
            )
            val g = rgb.createGraphics()
            // Drawing with a white background colour composites any transparent pixels onto white.
            // The RGB copy then has no alpha left for the JPEG encoder to handle.
            g.drawImage(argb, 0, 0, java.awt.Color.WHITE, null)
            g.dispose()
            rgb
        }

        // 2. Generar el PDF a mano con incrustación JPEG DCTDecode
        crearPdfDesdeImagenesJvm(
            imagenes = imagenes,
            anchoPt = lienzo.ancho.toInt(),
            altoPt = lienzo.alto.toInt()
        )
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
