/*
 * Shared helpers: a fixed catalog of two original products, a school-year label built from today's
 * date, and a Base64-to-image decoder. The year helper splits the formatted date and starts a new
 * year in August. The decoder strips any data-URI prefix and whitespace, then passes the bytes to
 * byteArrayToImageBitmap.
 */
@file:JvmName("PlatformKt")

package com.solnorio.obtatec

import androidx.compose.ui.graphics.ImageBitmap
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

val CatalogoProductosOriginalesLousm = listOf(
    InfoProductoOriginalLousm("agendaDocente1", "agenda_docente_primaria", "AGENDA DOCENTE", "PRIMARIA"),
    InfoProductoOriginalLousm("agendaDocente2", "agenda_docente_bachiller", "AGENDA DOCENTE", "MEDIA GENERAL"),
)

fun calcularAnioEscolarActualKMP(): String {
    return try {
        val fechaStr = obtenerFechaActualFormatada() // "dd/MM/yyyy"
        val partes = fechaStr.split("/")
        val mesNum = partes.getOrNull(1)?.toIntOrNull() ?: 9
        val anioNum = partes.getOrNull(2)?.toIntOrNull() ?: 2026

        // August or later starts a new year, so 15/09/2026 gives 2026-2027 and 10/03/2026 gives
        // 2025-2026. A missing or unparsable month or year falls back to 9 or 2026.
        val anioEscolarDinamico = if (mesNum >= 8) {
            "$anioNum-${anioNum + 1}" // Ej: 2026-2027
        } else {
            "${anioNum - 1}-$anioNum" // Ej: 2025-2026
        }
        anioEscolarDinamico
    } catch (e: Exception) {
        "2026-2027" // Fallback
    }
}

@OptIn(ExperimentalEncodingApi::class)
fun base64ToImageBitmap(base64Str: String): ImageBitmap? {
    return try {
        // 1. Limpieza profunda: quitar el prefijo "base64," y cualquier salto de línea o espacio
        val clean = base64Str.substringAfter("base64,")
            .replace("\r", "")
            .replace("\n", "")
            .replace(" ", "")
            .trim()

        // 2. Usar el decodificador de Kotlin
        val bytes = Base64.decode(clean)

        // 3. Convertir a Bitmap
        byteArrayToImageBitmap(bytes)
    } catch (e: Exception) {
        // Any decode or conversion failure is logged, and the caller gets null.
        e.printStackTrace()
        null
    }
}
