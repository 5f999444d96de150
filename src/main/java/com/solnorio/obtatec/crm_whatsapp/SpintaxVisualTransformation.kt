package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle

/**
 * Transformación visual para resaltar las variables `{...}` en el campo de texto.
 * El texto sigue siendo crudo (se guarda con llaves), pero se pinta en pantalla.
 */
class SpintaxVisualTransformation(
    private val colorNormal: Color,
    private val colorResalte: Color,
    private val colorEspecial: Color = Color(0xFF26C6DA) // Cian para Username/Nombre
) : VisualTransformation {

    /**
     * Every character is appended exactly once and in order, so the output has the input's length.
     * That keeps the identity offset mapping valid and the cursor aligned.
     */
    override fun filter(text: AnnotatedString): TransformedText {
        val stringOriginal = text.text
        val builder = AnnotatedString.Builder()
        var ultimoIndice = 0

        // Buscamos cualquier texto que esté dentro de llaves {}
        // Regex evalúa de forma global (todas las ocurrencias en el mensaje)
        val regex = "\\{.*?\\}".toRegex()

        // The lazy match stops at the first closing brace, so "{a{b}}" highlights "{a{b}". The dot
        // skips line breaks, so braces split across lines or a lone "{" stay plain.
        regex.findAll(stringOriginal).forEach { match ->
            // 1. Agregamos el texto normal que hay antes de la variable
            builder.withStyle(SpanStyle(color = colorNormal)) {
                // Empty when two variables touch, as in "{a}{b}".
                append(stringOriginal.substring(ultimoIndice, match.range.first))
            }

            // 2. Agregamos la variable con su color, negrita y fondo (highlight)
            val contenido = match.value
            // Case is ignored, so "{Nombre}" also gets the special color.
            val contenidoMinuscula = contenido.lowercase()
            
            // Color especial (con fondo transparente) para Username/Nombre
            val esVariable = contenidoMinuscula == "{username}" || contenidoMinuscula == "{nombre}"
            val colorTextoAplicado = if (esVariable) colorEspecial else colorResalte
            // The background is the text color at 15% opacity.
            val colorFondoAplicado = if (esVariable) colorEspecial.copy(alpha = 0.15f) else colorResalte.copy(alpha = 0.15f)

            builder.withStyle(
                SpanStyle(
                    color = colorTextoAplicado,
                    fontWeight = FontWeight.Bold,
                    background = colorFondoAplicado
                )
            ) {
                append(contenido)
            }

            // Actualizamos el puntero
            ultimoIndice = match.range.last + 1
        }

        // 3. Agregamos el resto del texto normal al final
        if (ultimoIndice < stringOriginal.length) {
            builder.withStyle(SpanStyle(color = colorNormal)) {
                append(stringOriginal.substring(ultimoIndice))
            }
        }

        // IMPORTANTE: No cambiamos el largo del texto. El mapeo es 1 a 1.
        return TransformedText(
            builder.toAnnotatedString(),
            OffsetMapping.Identity
        )
    }
}
