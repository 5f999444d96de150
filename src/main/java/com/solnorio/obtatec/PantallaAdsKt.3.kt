/*
 * Gives a Compose screen its callbacks and content slots, and each handler writes into a
 * MutableState the screen owns, so any change triggers recomposition there. Most text handlers
 * store input unchanged, but the budget handler filters it. The page dropdown builds one item per
 * available page, and choosing one both selects it and closes the menu. Going back steps down from
 * step 2 to step 1 before leaving the screen, and a picked file's bytes are read asynchronously in
 * the caller's scope.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CopyAll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Helper functions used by the ad campaign creation screen: text field handlers,
// the page dropdown items, the WhatsApp number placeholder and the file picker callback.

fun imagePickerResult(scope: CoroutineScope, imagenesBytes: MutableState<ByteArray?>, file: PlatformFile?) {
    // A null file returns at once, so any bytes already held stay in place.
    val archivo = file ?: return
    // The read runs in a coroutine, so the state keeps its old value until the bytes arrive.
    scope.launch {
        imagenesBytes.value = archivo.readBytes()
    }
}

fun volverOPasoAnterior(onVolver: () -> Unit, pasoActual: MutableState<Int>) {
    // The click sound plays before either branch runs.
    ReproductorSonidos.reproducirClick()
    // Only step 2 goes back to step 1, and any other value, such as 1 or 3, calls onVolver
    // instead.
    if(pasoActual.value == 2) {
        pasoActual.value = 1
    } else {
        onVolver()
    }
}

@Composable
fun copyIcon(rojo: Color) {
    Icon(Icons.Default.CopyAll, contentDescription = "Copiar", tint = rojo)
}

fun nombreCampanaChanged(nombreCampana: MutableState<String>, it: String) {
    nombreCampana.value = it
}

// Accepts an empty value or a decimal number only
fun presupuestoChanged(presupuestoDiario: MutableState<String>, it: String) {
    // For example, "12.5", "." and "7." pass, while "1.2.3" and "-5" fail and leave the previous
    // value unchanged.
    if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) {
        presupuestoDiario.value = it
    }
}

fun paginaItemClick(pag: PaginaFacebook, paginaSeleccionada: MutableState<PaginaFacebook>, expandidoPaginas: MutableState<Boolean>) {
    paginaSeleccionada.value = pag
    // Closing the menu here means one tap both selects a page and dismisses the dropdown.
    expandidoPaginas.value = false
}

@Composable
fun paginaItemText(pag: PaginaFacebook, colorTexto: Color) {
    Text(pag.nombre, color = colorTexto)
}

@Composable
fun ColumnScope.paginasDropdownItems(paginasDisponibles: MutableState<List<PaginaFacebook>>, colorTexto: Color, paginaSeleccionada: MutableState<PaginaFacebook>, expandidoPaginas: MutableState<Boolean>) {
    // Items follow the list order, and an empty list adds no items.
    paginasDisponibles.value.forEach { pag ->
        DropdownMenuItem(
            text = { paginaItemText(pag, colorTexto) },
            onClick = { paginaItemClick(pag, paginaSeleccionada, expandidoPaginas) }
        )
    }
}

fun numeroWaChanged(numeroPersonalizadoWa: MutableState<String>, it: String) {
    numeroPersonalizadoWa.value = it
}

@Composable
fun numeroWaPlaceholder(colorTexto: Color, numeroPersonalizadoWa: MutableState<String>, inner: @Composable () -> Unit) {
    // The hint shows only while the number is empty, and it is emitted before the inner field
    // content.
    if (numeroPersonalizadoWa.value.isEmpty()) {
        Text("Ej: +584120000000", color = colorTexto.copy(alpha = 0.3f), fontSize = 14.sp)
    }
    inner()
}

fun edadMinChanged(edadMin: MutableState<String>, it: String) {
    edadMin.value = it
}

fun edadMaxChanged(edadMax: MutableState<String>, it: String) {
    edadMax.value = it
}

fun nombreAnuncioChanged(nombreAnuncio: MutableState<String>, it: String) {
    nombreAnuncio.value = it
}
