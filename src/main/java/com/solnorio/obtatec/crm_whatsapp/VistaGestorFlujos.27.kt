/*
 * Draws faded hint text for empty contact and message fields and builds a dropdown of preset delay
 * ranges for a MensajePlantilla block. Each placeholder helper checks its own value, emits the
 * hint only when that value is empty, and then always calls onContent. The delay menu never edits
 * the block in place: it passes an updated copy to onUpdateBloque and closes itself through the
 * MutableState shared with its caller.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos

/**
 * The hint is emitted before onContent, so a field drawn by the caller sits on top of the hint in
 * the same layout.
 */
@Composable
fun PlaceholderContactName(contactoNombre: String, colorTexto: Color, onContent: @Composable () -> Unit) {
    if (contactoNombre.isEmpty()) {
        Text(text = "Nombre (Ej. Soporte Técnico)...", color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp)
    }
    // onContent runs whether or not the hint shows, so the field never disappears once text is
    // typed.
    onContent()
}

@Composable
fun PlaceholderContactNumber(contactoNumero: String, colorTexto: Color, onContent: @Composable () -> Unit) {
    if (contactoNumero.isEmpty()) {
        // The example number has digits only and no plus sign.
        Text(text = "Número con código de país (Ej. 584141234567)...", color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp)
    }
    onContent()
}

/**
 * Declared on ColumnScope, so it can only be called from a column-style menu body.
 */
@Composable
fun ColumnScope.TiemposMenuContent(
    onUpdateBloque: (MensajePlantilla) -> Unit,
    bloque: MensajePlantilla,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    expandidoTiempos: MutableState<Boolean>
) {
    // Preset delay ranges (min, max), in seconds
    val tiemposOpciones = listOf(
        "1-10 seg" to ("1" to "10"),
        "10-30 seg" to ("10" to "30"),
        "1 minuto" to ("50" to "60"),
        "5 minutos" to ("250" to "300"),
        "10 minutos" to ("500" to "600")
    )

    // Each option sets both delayMin and delayMax as strings, with the label matching the
    // upper bound. For example, "5 minutos" stores 250 to 300. A failing click sound is swallowed,
    // so the block still updates and the menu still closes.
    tiemposOpciones.forEach { (etiqueta, valores) ->
        DropdownMenuItem(
            text = { Text(etiqueta, color = colorTexto, fontFamily = pantonBlackCaps, fontSize = 12.sp) },
            onClick = {
                try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
                onUpdateBloque(
                    bloque.copy(
                        delayMin = valores.first,
                        delayMax = valores.second
                    )
                )
                expandidoTiempos.value = false
            }
        )
    }
}

/**
 * Wording depends on tipoActual, and any type other than "media" or "encuesta" gets the generic
 * message hint.
 */
@Composable
fun PlaceholderTextoMensaje(bloque: MensajePlantilla, tipoActual: String, colorTexto: Color, onContent: @Composable () -> Unit) {
    if (bloque.texto.isEmpty()) {
        val plh = when (tipoActual) {
            "media" -> "Pie de foto/video (opcional)..."
            "encuesta" -> "Escribe la pregunta o título de la encuesta..."
            else -> "Escribe el contenido del mensaje..."
        }
        // Uses the same 0.4 alpha and 13 sp as the contact hints, so every placeholder looks the
        // same.
        Text(text = plh, color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp)
    }
    onContent()
}
