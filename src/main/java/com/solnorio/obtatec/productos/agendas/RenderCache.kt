/*
 * Memoizes costly rendering work in shared maps: parsed SVG path data, decoded base64 images,
 * 256-pixel white doodle rasters built from those parsed paths, and generated text PNG strings.
 * When a computation fails, the lambda returns null straight out of the getter, so nothing is
 * stored and the next call retries. limpiar empties the first three maps but leaves textoPngCache
 * untouched.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.PathParser
import com.solnorio.obtatec.base64ToImageBitmap
import kotlin.math.min

object RenderCache {
    private val pathCache = mutableMapOf<String, Path>()
    private val bitmapCache = mutableMapOf<String, ImageBitmap>()
    private val doodleBitmapCache = mutableMapOf<String, ImageBitmap>()
    // Concurrente: el editor compila las páginas en segundo plano mientras las miniaturas de
    // portada se componen en el hilo principal, y las dos rutas escriben aquí.
    val textoPngCache: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    fun obtenerPath(pathData: String): Path? {
        return pathCache.getOrPut(pathData) {
            try {
                // Even-odd fill makes nested subpaths cut holes instead of painting over them.
                PathParser().parsePathString(pathData).toPath().apply {
                    fillType = PathFillType.EvenOdd
                }
            } catch (e: Exception) {
                return null
            }
        }
    }

    fun obtenerDoodleBitmap(pathData: String): ImageBitmap? {
        // Keys by hash code and length rather than by the full path string.
        val hash = "${pathData.hashCode()}_${pathData.length}"
        return doodleBitmapCache.getOrPut(hash) {
            val rawPath = obtenerPath(pathData) ?: return null
            try {
                val sizePx = 256
                val img = ImageBitmap(sizePx, sizePx)
                val canvas = Canvas(img)
                val bounds = rawPath.getBounds()
                // Clamping to 1 keeps a flat, zero-size path from dividing by zero.
                val bW = maxOf(bounds.width, 1f)
                val bH = maxOf(bounds.height, 1f)
                // Scale the path to fit the bitmap with a 5% margin, centered
                val pad = sizePx * 0.05f
                val avail = sizePx - pad * 2f
                // With sizePx 256, pad is 12.8 and avail is 230.4. For bounds 100x50 at left 10
                // and top 20, scale is 2.304. dx is 12.8 minus 23.04, giving -10.24. dy is 12.8
                // plus 57.6 minus 46.08, giving 24.32, which centers the shorter side.
                val scale = min(avail / bW, avail / bH)
                val dx = pad + (avail - bW * scale) / 2f - bounds.left * scale
                val dy = pad + (avail - bH * scale) / 2f - bounds.top * scale
                canvas.save()
                canvas.translate(dx, dy)
                canvas.scale(scale, scale)
                val paint = Paint().apply { color = Color.White; style = PaintingStyle.Fill; isAntiAlias = true }
                canvas.drawPath(rawPath, paint)
                canvas.restore()
                img
            } catch (e: Exception) {
                return null
            }
        }
    }

    fun obtenerBitmap(base64: String): ImageBitmap? {
        // Strings over 60 characters are keyed by their first 40 characters followed by their
        // length.
        val key = if (base64.length > 60) base64.take(40) + base64.length else base64
        return bitmapCache.getOrPut(key) {
            base64ToImageBitmap(base64) ?: return null
        }
    }

    fun limpiar() {
        pathCache.clear()
        bitmapCache.clear()
        doodleBitmapCache.clear()
    }

    fun obtenerTextoPngCacheado(
        texto: String,
        anchoPt: Float,
        altoPt: Float,
        tamanioPt: Float,
        colorHex: String,
        fuenteNombre: String,
        generador: () -> String?
    ): String? {
        // Sizes are truncated with toInt, so text at 12.9 and 12.0 points shares one entry.
        val key = "$texto|${anchoPt.toInt()}|${altoPt.toInt()}|${tamanioPt.toInt()}|$colorHex|$fuenteNombre"
        return textoPngCache.getOrPut(key) {
            generador() ?: return null
        }
    }
}
