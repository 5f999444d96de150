/*
 * Keeps five list filters and two small pieces of screen UI. Each filter flag lives in a
 * MutableState that the caller owns. Every function that changes a flag writes it to Settings
 * under that flag's own key, so the saved value matches what the screen shows. The navigation icon
 * animates its tint and scale from its selected flag, and it plays a click sound before running
 * either the tap or the long-press callback. The search content draws a placeholder while the
 * query is empty, then draws the caller's inner field.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import com.solnorio.obtatec.estiloPantonLight

/**
 * Reading .value here, during composition, subscribes the icon to each animation frame, so tint
 * and scale recompose as the animations run.
 */
private fun iconoColor(colorIcono: State<Color>): Color = colorIcono.value

private fun iconoEscala(escalaIcono: State<Float>): Float = escalaIcono.value

/**
 * Flips the flag first, then saves the new value. For example, true becomes false and
 * filtro_ver_secuencias is stored as false. The next four toggles follow the same pattern, each
 * with its own key.
 */
internal fun toggleSecuencias(settings: Settings, verSecuencias: MutableState<Boolean>) {
    verSecuencias.value = !verSecuencias.value
    settings.putBoolean("filtro_ver_secuencias", verSecuencias.value)
}

internal fun toggleAutomatizacion(settings: Settings, verAutomatizacion: MutableState<Boolean>) {
    verAutomatizacion.value = !verAutomatizacion.value
    settings.putBoolean("filtro_ver_autos", verAutomatizacion.value)
}

internal fun toggleRecordatorios(settings: Settings, verRecordatorios: MutableState<Boolean>) {
    verRecordatorios.value = !verRecordatorios.value
    settings.putBoolean("filtro_ver_recordatorios", verRecordatorios.value)
}

internal fun toggleDifusiones(settings: Settings, verDifusiones: MutableState<Boolean>) {
    verDifusiones.value = !verDifusiones.value
    settings.putBoolean("filtro_ver_difusiones", verDifusiones.value)
}

internal fun toggleMenus(settings: Settings, verMenus: MutableState<Boolean>) {
    verMenus.value = !verMenus.value
    settings.putBoolean("filtro_ver_menus", verMenus.value)
}

// Leaves only the filter of the given type active and stores every filter flag.
internal fun aislarFiltroUnico(
    settings: Settings,
    verSecuencias: MutableState<Boolean>,
    verAutomatizacion: MutableState<Boolean>,
    verRecordatorios: MutableState<Boolean>,
    verDifusiones: MutableState<Boolean>,
    verMenus: MutableState<Boolean>,
    tipo: String
) {
    // Each flag is true only when tipo equals its literal, so at most one ends up active. A tipo
    // that matches none of the five literals leaves all of them false.
    verSecuencias.value = tipo == "secuencias"
    verAutomatizacion.value = tipo == "autos"
    verRecordatorios.value = tipo == "recordatorios"
    verDifusiones.value = tipo == "difusiones"
    verMenus.value = tipo == "menus"
    // All five keys are written, not just the active one, so the flags switched off here are also
    // saved.
    settings.putBoolean("filtro_ver_secuencias", verSecuencias.value)
    settings.putBoolean("filtro_ver_autos", verAutomatizacion.value)
    settings.putBoolean("filtro_ver_recordatorios", verRecordatorios.value)
    settings.putBoolean("filtro_ver_difusiones", verDifusiones.value)
    settings.putBoolean("filtro_ver_menus", verMenus.value)
}

@Composable
internal fun IconoNavegacion(color: Color, ancho: Dp, seleccionado: Boolean, icono: ImageVector, colorActivo: Color, onClick: () -> Unit, onLongClick: () -> Unit) {
    // A selected icon animates to colorActivo. An unselected one fades over 300 ms to the base
    // color at 30% alpha.
    val colorIcono = animateColorAsState(if (seleccionado) colorActivo else color.copy(alpha = 0.3f), animationSpec = tween(300))
    // A selected icon grows to 1.25 times its size on an underdamped spring with damping 0.5, so
    // it overshoots slightly before it settles.
    val escalaIcono = animateFloatAsState(if (seleccionado) 1.25f else 1f, animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f))

    Box(
        modifier = Modifier
            .width(ancho)
            .height(34.dp)
            .clip(CircleShape)
            .combinedClickable(
                onClick = { try { com.solnorio.obtatec.ReproductorSonidos.reproducirClick() } catch (e: Exception) {}; onClick() },
                onLongClick = { try { com.solnorio.obtatec.ReproductorSonidos.reproducirClick() } catch (e: Exception) {}; onLongClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(icono, contentDescription = null, tint = iconoColor(colorIcono), modifier = Modifier.size(19.dp).scale(iconoEscala(escalaIcono)))
    }
}


/**
 * Replaces the whole query with the new text and does no trimming, so a query of only spaces still
 * hides the placeholder.
 */
internal fun actualizarBuscador(buscador: MutableState<String>, it: String) {
    buscador.value = it
}

@Composable
internal fun BuscadorSecuenciasContenido(colorTexto: Color, buscador: MutableState<String>, inner: @Composable () -> Unit) {
    if (buscador.value.isEmpty()) {
        Text("Buscar secuencia...", color = colorTexto.copy(alpha = 0.6f), fontSize = 14.sp, style = estiloPantonLight)
    }
    inner()
}

/**
 * Identifies a column by the id of its first template. An empty chunk or a colIndex outside the
 * list throws an exception.
 */
internal fun idPlantillaColumna(chunkedPlantillas: List<List<PlantillaCrm>>, colIndex: Int) = chunkedPlantillas[colIndex].first().id
