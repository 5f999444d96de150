/*
 * Styles prompt text in a Compose text field without changing its characters. Every character
 * first gets the normal color. Then each @ mention matching a tag name, and each # mention
 * matching a sub-prompt name, is drawn bold in black over a background color. Tags take their
 * background from their own hex string, while all sub-prompts share one color. Because only styles
 * are added, the displayed text has the same length as the input.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PromptIAVisualTransformation(
    private val etiquetas: List<EtiquetaSync>,
    private val subPrompts: List<SubPrompt>,
    private val colorNormal: Color,
    private val colorSubPrompt: Color
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val stringOriginal = text.text
        // Empty input is returned as-is, so no styles are built.
        if (stringOriginal.isEmpty()) return TransformedText(text, OffsetMapping.Identity)
        val textoAnotado = buildAnnotatedString {
            append(stringOriginal)
            // The base color covers the whole string first, and the mention styles added later are
            // layered over it on their ranges.
            addStyle(SpanStyle(color = colorNormal), 0, stringOriginal.length)
            // Without an @ no tag can match, so building the regex is skipped.
            if (etiquetas.isNotEmpty() && stringOriginal.contains("@")) {
                // Longest names first so the alternation prefers the longest match
                val patron = etiquetas.sortedByDescending { it.nombre.length }
                    .joinToString("|") { Regex.escape(it.nombre) }
                // IGNORE_CASE lets "@ventas" match a tag named "Ventas", and group 1 captures the
                // name as typed.
                val regex = Regex("@($patron)", RegexOption.IGNORE_CASE)
                regex.findAll(stringOriginal).forEach { match ->
                    val nombreEtiqueta = match.groupValues[1]
                    // The captured text may differ in case from the stored name, so the lookup
                    // also ignores case, and a tag that isn't found falls back to the default hex.
                    val etiquetaObj = etiquetas.find { it.nombre.equals(nombreEtiqueta, ignoreCase = true) }
                    val colorHex = etiquetaObj?.colorHex ?: "#888888"
                    // Six-digit hex gets an opaque alpha prefix
                    val hexFinal = if (colorHex.replace("#", "").length == 6) "FF" + colorHex.replace("#", "") else colorHex.replace("#", "")
                    // The string is parsed as a base-16 ARGB Long, and any parse failure falls
                    // back to Color.Gray.
                    val colorChip = try { Color(hexFinal.toLong(16)) } catch (e: Exception) { Color.Gray }
                    addStyle(
                        SpanStyle(
                            color = Color.Black, // Negro
                            fontWeight = FontWeight.Bold, // Negrita
                            background = colorChip
                        ),
                        match.range.first, match.range.last + 1
                    )
                }
            }
            // Sub-prompt mentions follow the same longest-first, case-insensitive matching, but
            // all use colorSubPrompt.
            if (subPrompts.isNotEmpty() && stringOriginal.contains("#")) {
                val patronSub = subPrompts.sortedByDescending { it.nombre.length }
                    .joinToString("|") { Regex.escape(it.nombre) }
                val regexSub = Regex("#($patronSub)", RegexOption.IGNORE_CASE)
                regexSub.findAll(stringOriginal).forEach { match ->
                    addStyle(
                        SpanStyle(
                            color = Color.Black, // Negro
                            fontWeight = FontWeight.Bold, // Negrita
                            background = colorSubPrompt
                        ),
                        match.range.first, match.range.last + 1
                    )
                }
            }
        }
        // The identity mapping holds because styling never adds or removes characters.
        return TransformedText(textoAnotado, OffsetMapping.Identity)
    }
}
