/*
 * Builds Compose pieces for an ad-editing screen. A list section renders each picked image through
 * ImagenItem and then a square add button that launches the FileKit image picker. The same
 * imagenesBytes state holder is passed to every ImagenItem. Setter helpers write new text into
 * MutableState holders. Decoration functions draw a faint hint under a text field while its state
 * is empty.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.vinceglb.filekit.compose.PickerResultLauncher

@Composable
fun BotonAgregarImagen(colorFondo: Color, colorTexto: Color, imagePicker: PickerResultLauncher) {
    // Clipping comes before the background, so the fill follows the 8dp rounded corners. The
    // border reuses the same shape at 20% of the text color.
    Box(
        modifier = Modifier
            .size(120.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(colorFondo)
            .border(1.dp, colorTexto.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
            .clickable { imagePicker.launch() },
        contentAlignment = Alignment.Center
    ) {
        // The null contentDescription leaves this button without a spoken label for accessibility
        // services.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            tint = colorTexto.copy(alpha = 0.5f),
            modifier = Modifier.size(32.dp)
        )
    }
}

// Selected images followed by the button that opens the image picker
fun LazyListScope.ListaImagenes(
    imagenesBytes: MutableState<List<ByteArray>>,
    colorFondo: Color,
    colorTexto: Color,
    imagePicker: PickerResultLauncher
) {
    // Reading imagenesBytes.value here means that assigning a new list rebuilds these items.
    itemsIndexed(imagenesBytes.value) { index, imagen ->
        ImagenItem(index, imagen, colorFondo, imagenesBytes)
    }
    
    // The add button is always the last item, and it is the only one when no images are picked.
    item {
        BotonAgregarImagen(colorFondo, colorTexto, imagePicker)
    }
}

/**
 * These setters store the raw string with no trimming. Clearing a field therefore brings its hint
 * back.
 */
fun alCambiarTextoPrincipal(textoPrincipal: MutableState<String>, nuevo: String) {
    textoPrincipal.value = nuevo
}

fun alCambiarTituloAnuncio(tituloAnuncio: MutableState<String>, nuevo: String) {
    tituloAnuncio.value = nuevo
}

fun alCambiarDescripcionAnuncio(descripcionAnuncio: MutableState<String>, nuevo: String) {
    descripcionAnuncio.value = nuevo
}

// Text field decoration: shows a hint while the field is empty, then the inner field
@Composable
fun campoTextoPrincipalConAyuda(colorTexto: Color, textoPrincipal: MutableState<String>, inner: @Composable () -> Unit) {
        // The hint and inner() are emitted without a container, so the caller's layout decides how
        // they overlap.
        if (textoPrincipal.value.isEmpty()) Text("Ej: ¡Inscríbete hoy y obtén 50% de descuento!...", color = colorTexto.copy(alpha = 0.3f), fontSize = 13.sp)
        inner()
}

@Composable
fun campoDescripcionAnuncioConAyuda(colorTexto: Color, descripcionAnuncio: MutableState<String>, inner: @Composable () -> Unit) {
        if (descripcionAnuncio.value.isEmpty()) Text("Opcional (Ej: Más de 10,000 alumnos inscritos)", color = colorTexto.copy(alpha = 0.3f), fontSize = 12.sp)
        inner()
}
