/*
 * Renders a material's description as formatted text that copies the raw content on long press,
 * draws a small tinted visibility icon, and provides plain getter and setter functions over
 * MutableState holders for screen state. The description composable reads materialActual.value
 * during composition, so replacing that value recomposes it with the new content. Each accessor
 * only reads or writes .value, so composables that read the same holder recompose after a setter
 * writes a new value.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Long press runs three steps in order: haptic feedback, copy, then the transition sound. Any
 * exception from the sound is swallowed, so a sound failure never undoes or blocks the copy. The
 * copied text is the raw content, never the placeholder.
 */
@Composable
internal fun TextoDescripcionCopiable(colorTexto: Color, haptic: HapticFeedback, clipboardManager: ClipboardManager, materialActual: MutableState<MaterialItem>) {
    // ✨ EL CATALIZADOR: Guarda el texto formateado y no vuelve a calcularlo si nadie lo edita
    val textoWhatsApp = remember(materialActual.value.content, colorTexto) {
        // Empty or whitespace-only content becomes the placeholder before rendering. The result is
        // rebuilt only when the content or colorTexto changes, so a color change alone re-renders
        // identical text.
        renderizarFormatoWhatsApp(materialActual.value.content.ifBlank { "Sin descripción..." }, colorTexto)
    }

    // Tapping does nothing because onClick is empty; only a long press triggers an action.
    Text(
        text = textoWhatsApp,
        color = colorTexto, fontSize = 13.sp, lineHeight = 18.sp,
        modifier = Modifier.fillMaxWidth().combinedClickable(
            onClick = {},
            onLongClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); clipboardManager.setText(AnnotatedString(materialActual.value.content)); try { ReproductorSonidos.reproducirTransicion() } catch(e: Exception) {} }
        )
    )
}

@Composable
internal fun IconoVisibilidad(turquesa: Color) {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    Icon(Icons.Default.Visibility, contentDescription = null, tint = turquesa, modifier = Modifier.size(20.dp))
}

// Accesores de los estados delegados de la pantalla
internal fun listaTodosLosUsuarios(estado: MutableState<List<UsuarioPerfilAdmin>>): List<UsuarioPerfilAdmin> = estado.value

/**
 * Replaces the whole list rather than editing it in place.
 */
internal fun setListaTodosLosUsuarios(estado: MutableState<List<UsuarioPerfilAdmin>>, valor: List<UsuarioPerfilAdmin>) {
    estado.value = valor
}

internal fun usuariosConAcceso(estado: MutableState<List<String>>): List<String> = estado.value

/**
 * Replaces the access list as a whole.
 */
internal fun setUsuariosConAcceso(estado: MutableState<List<String>>, valor: List<String>) {
    estado.value = valor
}

internal fun cargandoUsuarios(estado: MutableState<Boolean>): Boolean = estado.value

/**
 * Readers of this flag recompose whenever a new value is written here.
 */
internal fun setCargandoUsuarios(estado: MutableState<Boolean>, valor: Boolean) {
    estado.value = valor
}

internal fun busquedaUsuario(estado: MutableState<String>): String = estado.value

internal fun setBusquedaUsuario(estado: MutableState<String>, valor: String) {
    estado.value = valor
}

internal fun expandirDropdownUsuarios(estado: MutableState<Boolean>): Boolean = estado.value

internal fun setExpandirDropdownUsuarios(estado: MutableState<Boolean>, valor: Boolean) {
    estado.value = valor
}

private fun mostrarImagenCompleta(estado: MutableState<Boolean>): Boolean = estado.value

private fun setMostrarImagenCompleta(estado: MutableState<Boolean>, valor: Boolean) {
    estado.value = valor
}
