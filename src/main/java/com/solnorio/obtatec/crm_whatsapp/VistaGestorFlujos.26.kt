/*
 * Building blocks for editing one message block in the flow editor: a dropdown list for picking
 * the connected sequence, update helpers and placeholder wrappers. No helper changes the block it
 * receives; each builds a modified copy and hands it to onUpdateBloque, so the caller keeps and
 * replaces the block. The wrappers draw a grey hint when a field is empty and then always draw the
 * inner field they were given.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos

@Composable
internal fun ColumnScope.SecuenciaMenuContent(
    plantillasEnNube: List<PlantillaCrm>,
    colorTexto: Color,
    bloque: MensajePlantilla,
    onUpdateBloque: (MensajePlantilla) -> Unit,
    colorBurbuja: Color,
    pantonBlackCaps: FontFamily,
    expandirListaSecuencias: MutableState<Boolean>
) {
    // With no sequences in the list, a single grey message replaces the menu items.
    if (plantillasEnNube.isEmpty()) {
        Text("No hay secuencias creadas", color = colorTexto.copy(0.5f), fontSize = 12.sp, modifier = Modifier.padding(12.dp))
    } else {
        plantillasEnNube.forEach { tpl ->
            val esLaSeleccionada = tpl.id == bloque.idSecuenciaConector
            // On click the block gets the chosen id and the menu closes through the shared
            // expandirListaSecuencias flag, which the caller also reads.
            DropdownMenuItem(
                text = {
                    textoOpcionSecuenciaConector(tpl, esLaSeleccionada, colorBurbuja, colorTexto, pantonBlackCaps)
                },
                onClick = {
                    // The click sound is optional; a failure must not block the selection
                    try {
                        ReproductorSonidos.reproducirClick()
                    } catch (e: Exception) {
                    }
                    onUpdateBloque(bloque.copy(idSecuenciaConector = tpl.id))
                    expandirListaSecuencias.value = false
                }
            )
        }
    }
}

/**
 * Only the texto field changes in the copy.
 */
internal fun actualizarTexto(onUpdateBloque: (MensajePlantilla) -> Unit, bloque: MensajePlantilla, it: String) {
    onUpdateBloque(bloque.copy(texto = it))
}

internal fun actualizarOpcion(bloque: MensajePlantilla, optIndex: Int, onUpdateBloque: (MensajePlantilla) -> Unit, nuevoValor: String) {
    // Works on a new list, so the block's own options stay unchanged. optIndex must lie in 0 until
    // size or the assignment throws.
    val nuevaLista = bloque.opcionesEncuesta.toMutableList()
    nuevaLista[optIndex] = nuevoValor
    onUpdateBloque(bloque.copy(opcionesEncuesta = nuevaLista))
}

@Composable
internal fun OpcionContenedor(opcionTexto: String, optIndex: Int, colorTexto: Color, inner: @Composable () -> Unit) {
    // The hint numbers from one, so index 0 shows "Opción #1...". The hint and the inner field are
    // both emitted, and the caller's layout decides where each one sits.
    if (opcionTexto.isEmpty()) {
        Text(
            "Opción #${optIndex + 1}...",
            color = colorTexto.copy(alpha = 0.35f),
            fontSize = 12.sp
        )
    }
    inner()
}

internal fun eliminarOpcion(bloque: MensajePlantilla, onUpdateBloque: (MensajePlantilla) -> Unit, optIndex: Int) {
    val nuevaLista = bloque.opcionesEncuesta.toMutableList()
    // Later options shift down one place, so removing index 1 from [a, b, c] leaves [a, c].
    nuevaLista.removeAt(optIndex)
    onUpdateBloque(bloque.copy(opcionesEncuesta = nuevaLista))
}

internal fun filtrarSoloDigitosMin(onUpdateBloque: (MensajePlantilla) -> Unit, bloque: MensajePlantilla, it: String) {
    // Every non-digit character is dropped, so "1a2" becomes "12". There is no range check, and an
    // empty result leaves the field empty, which the label below shows as AUTO.
    onUpdateBloque(bloque.copy(delayMin = it.filter { char -> char.isDigit() }))
}

@Composable
internal fun DelayMinEtiqueta(bloque: MensajePlantilla, colorTexto: Color, pantonBlackCaps: FontFamily, inner: @Composable () -> Unit) {
    // An empty delayMin counts as unset, and the hint marks it AUTO.
    if (bloque.delayMin.isEmpty()) {
        Text("AUTO", color = colorTexto.copy(alpha = 0.3f), fontSize = 11.sp, fontFamily = pantonBlackCaps, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    }

    inner()
}

internal fun filtrarSoloDigitosMax(onUpdateBloque: (MensajePlantilla) -> Unit, bloque: MensajePlantilla, it: String) {
    // Filtered the same way as the minimum but on its own, with no check that the maximum is at
    // least the minimum.
    onUpdateBloque(bloque.copy(delayMax = it.filter { char -> char.isDigit() }))
}

@Composable
internal fun DelayMaxEtiqueta(bloque: MensajePlantilla, colorTexto: Color, pantonBlackCaps: FontFamily, inner: @Composable () -> Unit) {
    if (bloque.delayMax.isEmpty()) {
        Text("AUTO", color = colorTexto.copy(alpha = 0.3f), fontSize = 11.sp, fontFamily = pantonBlackCaps, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    }

    inner()
}

@Composable
internal fun NombreEtiqueta(nombre: String, colorTexto: Color, pantonBlackCaps: FontFamily) {
    Text(nombre, color = colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps)
}

@Composable
internal fun IconoTimer(colorBurbuja: Color) {
    // A null contentDescription marks the icon as decorative for accessibility services.
    Icon(Icons.Default.Timer, contentDescription = null, modifier = Modifier.size(20.dp), tint = colorBurbuja)
}
