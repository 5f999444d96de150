/*
 * Supports a text field with an icon picker that opens when the user types "$". The change handler
 * forwards each edit and sets the shared MutableState flag to true whenever the text ends in "$".
 * The grid items draw one tappable tile per catalog entry. Tapping a tile rewrites the text with
 * the entry's tag in front and sets the flag back to false.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

private fun campoTextoConAutocompletadoIconosValorChange(
    onValorChange: (String) -> Unit,
    mostrarMenuIconos: MutableState<Boolean>,
    nuevo: String
) {
    // The edit is forwarded before the check, so the caller's text updates even when the menu
    // opens.
    onValorChange(nuevo)
    // Si el usuario escribe "$" al final, abrimos el menú
    if (nuevo.endsWith("$") || nuevo == "$") {
        // Only this handler opens the menu, and only a tile tap closes it.
        mostrarMenuIconos.value = true
    }
}

@Composable
private fun campoTextoConAutocompletadoIconosContenido(
    valor: String,
    placeholder: String,
    colorTexto: Color,
    inner: @Composable () -> Unit
) {
    // The placeholder is emitted before the inner field, so it only shows while the text is empty.
    if (valor.isEmpty()) {
        Text(placeholder, color = colorTexto.copy(alpha = 0.4f), fontSize = 12.sp)
    }
    inner()
}

internal fun LazyGridScope.campoTextoConAutocompletadoIconosItems(
    catalogoActivo: List<Triple<String, ImageVector?, org.jetbrains.compose.resources.DrawableResource?>>,
    turquesa: Color,
    valor: String,
    onValorChange: (String) -> Unit,
    mostrarMenuIconos: MutableState<Boolean>
) {
    items(catalogoActivo.size) { index ->
        val (tag, vec, draw) = catalogoActivo[index]
        // Keying on valor makes the lambda use the current text. For example, valor " hola$" with
        // tag "X" becomes " hola", then "hola" after trimStart, and the final text is "Xhola".
        val onClick = remember(valor, onValorChange, tag) {
            {
                // Quita el "$" final y antepone la etiqueta elegida
                val textoBase = if (valor.endsWith("$")) valor.dropLast(1) else valor
                onValorChange(tag + textoBase.trimStart())
                mostrarMenuIconos.value = false
            }
        }
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(turquesa.copy(alpha = 0.1f))
                .border(0.5.dp, turquesa.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The vector is used first; if both icon sources are null, the tile stays empty.
            if (vec != null) {
                Icon(vec, null, modifier = Modifier.size(20.dp), tint = turquesa)
            } else if (draw != null) {
                Icon(painterResource(draw), null, modifier = Modifier.size(20.dp), tint = turquesa)
            }
        }
    }
}
