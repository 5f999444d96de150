/*
 * Draws the chip options of a multi-select material-type field and wraps reads and writes of the
 * Compose state it uses. Each chip takes its active look from the shared temporary list of names
 * and, on click, passes that flag with its type and the list to alternarTipoMultiSelect. Because
 * composition reads the list through a MutableState, any write to it recomposes the chips with new
 * active flags.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Chip row of the multi-select field: one selectable chip per material type. A chip counts as
// active when the temporary list holds its name, compared trimmed and ignoring case.
@Composable
internal fun FlowRowScope.OpcionesChips(
    opcionesDisponibles: List<TipoMaterial>,
    listaTemporal: MutableState<List<String>>,
    colorTexto: Color,
    fontEtiquetas: FontFamily
) {
    // Chips follow the order of opcionesDisponibles, and an empty list draws nothing.
    opcionesDisponibles.forEach { tipo ->
        val activo = leerListaTemporal(listaTemporal).any { it.trim().equals(tipo.nombre.trim(), ignoreCase = true) }
        // The type color fills the chip only when it is active but always draws the border, so
        // inactive chips show as outlined.
        val colorTipo = parsearColorHex(tipo.colorHex)
        val colorTipoLetra = parsearColorHex(tipo.colorTextoHex)
        // The click passes the active flag read in this composition, so the toggle acts on the
        // state the chip currently shows.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (activo) colorTipo else Color.Transparent)
                .border(1.dp, colorTipo, RoundedCornerShape(12.dp))
                .clickable { alternarTipoMultiSelect(activo, tipo, listaTemporal) }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Active chips use the type's text color on its fill, while inactive ones fall back to
            // colorTexto on the transparent background.
            Text(
                text = tipo.nombre,
                color = if (activo) colorTipoLetra else colorTexto,
                fontSize = 13.sp,
                fontFamily = fontEtiquetas
            )
        }
    }
}

private fun leerEditando(estado: MutableState<Boolean>): Boolean = estado.value

private fun escribirEditando(estado: MutableState<Boolean>, valor: Boolean) {
    estado.value = valor
}

/**
 * Reading value during composition subscribes the caller to later changes of the list.
 */
private fun leerListaTemporal(estado: MutableState<List<String>>): List<String> = estado.value

private fun escribirListaTemporal(estado: MutableState<List<String>>, valor: List<String>) {
    estado.value = valor
}
