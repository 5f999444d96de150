/*
 * Event handlers and small composables for editing a material. Each save or image action first
 * raises a busy flag (subiendoImagen or estaCargando). It then launches a coroutine in the
 * caller's scope, which runs the matching routine and is handed that same flag along with
 * materialActual and onMaterialEditado. Image work runs on Dispatchers.IO, while text and type
 * saves run on the scope's own context. A shared Int state counts the fields being edited and is
 * raised and lowered by the onEditandoCampo variants, and chipsTipos draws the material's types as
 * coloured chips looked up in tiposDisponibles.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.vinceglb.filekit.core.PlatformFile
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun onImagenSeleccionada(
    scope: CoroutineScope,
    subiendoImagen: MutableState<Boolean>,
    materialActual: MutableState<MaterialItem>,
    onMaterialEditado: (MaterialItem) -> Unit,
    file: PlatformFile?
) {
    // A null file does nothing, so the flag stays as it was and no coroutine starts.
    if (file != null) {
        // The flag is raised synchronously, before the launch, so the busy state is set before any
        // IO work begins.
        setSubiendoImagen(subiendoImagen, true)
        scope.launch(Dispatchers.IO) {
            subirPortadaMaterial(
                file,
                materialActual,
                onMaterialEditado,
                subiendoImagen
            )
        }
    }
}

internal fun onCopiarClick(
    onCopiarMaterial: (MaterialItem) -> Unit,
    menuOpcionesExpandido: MutableState<Boolean>,
    materialActual: MutableState<MaterialItem>
) {
    // The menu is closed before the callback runs, and the callback receives the material as read
    // at click time.
    setMenuOpcionesExpandido(menuOpcionesExpandido, false)
    onCopiarMaterial(leerMaterialActual(materialActual))
}

@Composable
internal fun ColumnScope.itemCopiar(
    menuOpcionesExpandido: MutableState<Boolean>,
    onCopiarMaterial: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    colorTexto: Color
) {
    DropdownMenuItem(
        text = { Text("Copiar y crear nuevo", color = colorTexto, fontWeight = FontWeight.Bold) },
        onClick = {
            onCopiarClick(onCopiarMaterial, menuOpcionesExpandido, materialActual)
        }
    )
}

internal fun subirImagenDesdeGestor(
    scope: CoroutineScope,
    subiendoImagen: MutableState<Boolean>,
    gestorArchivos: GestorArchivosLocales,
    materialActual: MutableState<MaterialItem>,
    onMaterialEditado: (MaterialItem) -> Unit
) {
    // Unlike onImagenSeleccionada there is no guard here, so the flag is always raised and
    // borrarPortadaMaterial runs on Dispatchers.IO with gestorArchivos.
    setSubiendoImagen(subiendoImagen, true)
    scope.launch(Dispatchers.IO) {
        borrarPortadaMaterial(
            gestorArchivos,
            materialActual,
            onMaterialEditado,
            subiendoImagen
        )
    }
}

/**
 * Each true adds one and each false subtracts one, so the count only returns to its start when
 * calls pair up. For example, true, true, false leaves it one above where it began, and an
 * unmatched false takes it below its start.
 */
internal fun onEditandoCampo(camposEnEdicion: MutableState<Int>, editando: Boolean) {
    if (editando) {
        setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) + 1)
    } else {
        setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) - 1)
    }
}

internal fun guardarCampoTexto(
    scope: CoroutineScope,
    estaCargando: MutableState<Boolean>,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    texto: String
) {
    setEstaCargando(estaCargando, true)
    // With no dispatcher given, actualizarTituloMaterial runs on the scope's own context and
    // receives texto unchanged.
    scope.launch {
        actualizarTituloMaterial(
            texto,
            onMaterialEditado,
            materialActual,
            estaCargando
        )
    }
}

/**
 * Counts the same way as onEditandoCampo, one up for true and one down for false.
 */
internal fun onEditandoCampo2(camposEnEdicion: MutableState<Int>, editando: Boolean) {
    if (editando) {
        setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) + 1)
    } else {
        setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) - 1)
    }
}

internal fun guardarCampoTexto2(
    scope: CoroutineScope,
    estaCargando: MutableState<Boolean>,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    texto: String
) {
    // The busy flag is raised before guardarContenido is launched with the text.
    setEstaCargando(estaCargando, true)
    scope.launch {
        guardarContenido(
            texto,
            onMaterialEditado,
            materialActual,
            estaCargando
        )
    }
}

/**
 * Uses the same plus-one, minus-one counting as the other two variants.
 */
internal fun onEditandoCampo3(camposEnEdicion: MutableState<Int>, editando: Boolean) {
    if (editando) {
        setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) + 1)
    } else {
        setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) - 1)
    }
}

// Callback that ignores the list it receives
internal fun ignorarLista(lista: MutableList<String>) { }

internal fun guardarListaTipos(
    scope: CoroutineScope,
    estaCargando: MutableState<Boolean>,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    nuevaLista: List<String>
) {
    // The whole new list goes to guardarTipo in a single launch, so each list change starts one
    // coroutine.
    setEstaCargando(estaCargando, true)
    scope.launch {
        guardarTipo(
            nuevaLista,
            onMaterialEditado,
            materialActual,
            estaCargando
        )
    }
}

@Composable
internal fun FlowRowScope.chipsTipos(
    materialActual: MutableState<MaterialItem>,
    tiposDisponibles: List<TipoMaterial>,
    colorTexto: Color,
    pantonBlackCaps: FontFamily
) {
    // An empty type list shows a dimmed placeholder, and the forEach below then draws nothing.
    if (materialActual.value.type.isEmpty()) {
        Text(
            text = "Ninguno",
            color = colorTexto.copy(alpha = 0.5f),
            fontSize = 11.sp
        ) }
    materialActual.value.type.forEach { nombrePuro ->
        val nombre = nombrePuro.trim()
        // Matching trims both names and ignores case, so " libro " matches a TipoMaterial named
        // "Libro". When several entries match, the first one wins.
        val tipoDB = tiposDisponibles.find { it.nombre.trim().equals(nombre, ignoreCase = true) }

        // A type with no match falls back to a grey background and white text.
        val colorHex = tipoDB?.colorHex ?: "#888888"
        val colorChip = parsearColorHex(colorHex)
        val colorTextoHex = tipoDB?.colorTextoHex ?: "#FFFFFF"
        val colorTextoChip = parsearColorHex(colorTextoHex)

        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(colorChip)
                .padding(horizontal = 8.dp, vertical = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = nombre.uppercase(Locale.ROOT),
                color = colorTextoChip,
                fontSize = 9.sp,
                fontFamily = pantonBlackCaps
            )
        }
    }
}
