/*
 * Helpers for the editable fields of a materials detail screen, built on Compose MutableState.
 * Dropdown items store the chosen option's key and close the menu. The multi-select flow must
 * start with iniciarEdicionMultiSelect, which copies the current selection into a temporary list.
 * alternarTipoMultiSelect then toggles entries on that list, and guardarMultiSelect hands the list
 * to the caller and leaves edit mode.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- CAMPOS AUXILIARES ---

// Contenido del menú desplegable de CampoOpcionesEditable: un elemento por cada opción.
@Composable
private fun ColumnScope.ElementosMenuOpciones(
    opciones: List<Pair<String, String>>,
    colorTexto: Color,
    valorEditado: MutableState<String>,
    menuExpandido: MutableState<Boolean>
) {
    // Each pair's first element is the stored value and its second is the visible label.
    opciones.forEach { opcion ->
        DropdownMenuItem(
            text = { Text(opcion.second, fontSize = 11.sp, color = colorTexto) },
            onClick = remember(opcion) {
                {
                    // A click writes the key, not the label, and then closes the menu.
                    cambiarValorEditado(valorEditado, opcion.first)
                    cambiarMenuExpandido(menuExpandido, false)
                }
            }
        )
    }
}

/**
 * These wrappers only read or write the state passed in, so whoever owns that state is recomposed.
 */
private fun estaEditando(editando: MutableState<Boolean>): Boolean = editando.value

private fun cambiarEditando(editando: MutableState<Boolean>, valor: Boolean) {
    editando.value = valor
}

private fun valorEditadoActual(valorEditado: MutableState<String>): String = valorEditado.value

private fun cambiarValorEditado(valorEditado: MutableState<String>, valor: String) {
    valorEditado.value = valor
}

private fun menuEstaExpandido(menuExpandido: MutableState<Boolean>): Boolean = menuExpandido.value

private fun cambiarMenuExpandido(menuExpandido: MutableState<Boolean>, valor: Boolean) {
    menuExpandido.value = valor
}

// Entra en modo edición de CampoMultiSelectEditable partiendo de la selección actual.
private fun iniciarEdicionMultiSelect(
    seleccionados: List<String>,
    onEstadoEdicionCambia: (Boolean) -> Unit,
    listaTemporal: MutableState<List<String>>,
    editando: MutableState<Boolean>
) {
    // The later toggles replace this list with new lists, so the caller's selection stays
    // unchanged until the list is saved.
    listaTemporal.value = seleccionados
    editando.value = true
    onEstadoEdicionCambia(true)
}

// Guarda la lista temporal y sale del modo edición.
private fun guardarMultiSelect(
    onGuardar: (List<String>) -> Unit,
    onEstadoEdicionCambia: (Boolean) -> Unit,
    listaTemporal: MutableState<List<String>>,
    editando: MutableState<Boolean>
) {
    // The temporary list is sent out while edit mode is still on, and then edit mode is switched
    // off.
    onGuardar(listaTemporal.value)
    editando.value = false
    onEstadoEdicionCambia(false)
}

@Composable
private fun IconoEditarMultiSelect(dorado: Color) {
    Icon(Icons.Default.Edit, "Editar", Modifier.size(18.dp), tint = dorado)
}

@Composable
private fun IconoGuardarMultiSelect(dorado: Color) {
    Icon(Icons.Default.Check, "Guardar", Modifier.size(20.dp), tint = dorado)
}

// Quita el tipo de la lista temporal si estaba activo (comparando sin espacios ni mayúsculas), o lo añade si no.
internal fun alternarTipoMultiSelect(
    estaActivo: Boolean,
    tipo: TipoMaterial,
    listaTemporal: MutableState<List<String>>
) {
    // For example, with nombre "Madera" and the list ["madera ", "Metal"], removal leaves
    // ["Metal"], and every case-insensitive match is removed.
    val lista = if (estaActivo) {
        listaTemporal.value.filter { !it.trim().equals(tipo.nombre.trim(), ignoreCase = true) }
    } else {
        // The name is appended as it is, untrimmed, with no check for an existing entry.
        listaTemporal.value + tipo.nombre
    }
    listaTemporal.value = lista
}
