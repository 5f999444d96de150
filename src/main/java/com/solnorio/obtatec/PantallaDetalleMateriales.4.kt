/*
 * Shows one labelled value as either plain text or, while editing, a read-only field that opens a
 * dropdown of key and display-name pairs. Three pieces of local state drive it: the edit flag, the
 * working key and whether the menu is open. Admins start editing with the pencil button, choose an
 * option from the menu, then confirm with the check button. Only confirming reports the chosen key
 * through onGuardar, and both toggles report the edit state to the caller.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair

// Editable option field: a labelled value that switches between display and edit mode,
// with an admin-only edit or save button and a dropdown of options.
@Composable
fun CampoOpcionesEditable(
    etiqueta: String, valorInicial: String, opciones: List<Pair<String, String>>,
    esAdmin: Boolean, colorTexto: Color, colorBorde: Color, colorTarjeta: Color,
    dorado: Color, mostrarTarjeta: Boolean = true, leadingIcon: @Composable (() -> Unit)? = null,
    onEstadoEdicionCambia: (Boolean) -> Unit,
    onGuardar: (String) -> Unit,
    vistaPersonalizada: @Composable (() -> Unit)? = null
) {
    // remember has no key, so valorEditado keeps its first valorInicial across recompositions; the
    // edit button below reloads it.
    var editando by remember { mutableStateOf(false) }
    var valorEditado by remember { mutableStateOf(valorInicial) }
    var menuExpandido by remember { mutableStateOf(false) }
    val bordeColor = if (editando) dorado else colorBorde
    val bordeGrosor = if (editando) 1.5.dp else 0.5.dp
    // Maps the working key to its display name and falls back to the raw key. For example, with
    // opciones [("A","Acero")], "A" shows "Acero" and an unknown "Z" shows "Z".
    val nombreVisible = opciones.find { it.first == valorEditado }?.second ?: valorEditado

    // With the card, the border thickens and turns dorado while editing; without it, only light
    // vertical padding is applied.
    val modifierFondo = if (mostrarTarjeta) {
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colorTarjeta)
            .border(bordeGrosor, bordeColor, RoundedCornerShape(14.dp)).padding(horizontal = 16.dp, vertical = 12.dp)
    } else { Modifier.fillMaxWidth().padding(vertical = 4.dp) }

    Column(modifier = modifierFondo) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The leading icon is only drawn in card mode.
            if (leadingIcon != null && mostrarTarjeta) { leadingIcon(); Spacer(Modifier.width(12.dp)) }
            Column(modifier = Modifier.weight(1f)) {
                // Outside card mode the label is hidden until editing starts.
                if (mostrarTarjeta || editando) { Text(text = etiqueta, color = if (editando) dorado else colorTexto.copy(alpha = 0.4f), fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, style = estiloPantonLight) }
                if (!editando) {
                    if (mostrarTarjeta) Spacer(Modifier.height(4.dp))
                    // A custom view replaces the value text in display mode; a blank name shows
                    // "N/A".
                    if (vistaPersonalizada != null) vistaPersonalizada() else Text(text = nombreVisible.ifBlank { "N/A" }, color = colorTexto, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            }
            if (esAdmin) {
                // Entering edit mode resets the working key to valorInicial, which drops any
                // choice that was never saved. Saving passes the key, not its display name.
                if (!editando) IconButton(onClick = { valorEditado = valorInicial; editando = true; onEstadoEdicionCambia(true) }) { Icon(Icons.Default.Edit, contentDescription = null, tint = dorado) }
                else IconButton(onClick = { onGuardar(valorEditado); editando = false; onEstadoEdicionCambia(false) }) { Icon(Icons.Default.Check, contentDescription = null, tint = dorado) }
            }
        }
        if (editando) {
            Spacer(Modifier.height(8.dp))
            Box(contentAlignment = Alignment.TopStart) {
                // The field is disabled and read-only, so it takes no typing and uses the disabled
                // colours; taps reach it only through clickable, which opens the menu.
                OutlinedTextField(value = nombreVisible, onValueChange = { }, modifier = Modifier.fillMaxWidth().clickable { menuExpandido = true }, enabled = false, readOnly = true, colors = OutlinedTextFieldDefaults.colors(disabledTextColor = colorTexto, disabledBorderColor = dorado, disabledTrailingIconColor = colorTexto))
                // Tapping outside the menu closes it without changing the selection.
                DropdownMenu(expanded = menuExpandido, onDismissRequest = { menuExpandido = false }, modifier = Modifier.background(colorTarjeta)) {
                    // Picking an item only sets the working key and closes the menu; nothing is
                    // saved until the check button is pressed.
                    opciones.forEach { (clave, nombre) ->
                        DropdownMenuItem(text = { Text(text = nombre, color = colorTexto) }, onClick = { valorEditado = clave; menuExpandido = false })
                    }
                }
            }
        }
    }
}
