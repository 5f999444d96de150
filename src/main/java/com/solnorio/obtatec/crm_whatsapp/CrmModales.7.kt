/*
 * Helpers for a modal that manages label lists. They provide a placeholder for the new-list name
 * field, callbacks that store the red, green and blue slider values of a custom color picker, and
 * a lazy grid of reorderable labels. All state lives in MutableState objects owned by the caller,
 * and the small getters and setters read or write their value directly. The slider callbacks write
 * only through those setters.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

// Decoration of the new list name field: shows a placeholder while the name is empty.
@Composable
private fun modalListasEtiquetasInnerTextField(nuevaListaNombre: String, colorTexto: Color, pantonBlackCaps: FontFamily, innerTextField: @Composable() () -> Unit) {
    // The hint shows only while the name is empty, so it disappears with the first typed
    // character; it is drawn before innerTextField so the editable text sits on top of it.
    if (nuevaListaNombre.isEmpty()) {
        Text("Clientes Potenciales...", color = colorTexto.copy(alpha = 0.5f), fontSize = 14.sp, fontFamily = pantonBlackCaps)
    }
    innerTextField()
}

// Slider callbacks of the custom color picker.
private fun customRSliderChanged(customR: MutableState<Float>, value: Float) {
    // The value is stored exactly as the slider reports it, with no clamping, so its range is
    // whatever the slider allows.
    setCustomR(customR, value)
}

private fun customGSliderChanged(customG: MutableState<Float>, value: Float) {
    setCustomG(customG, value)
}

private fun customBSliderChanged(customB: MutableState<Float>, value: Float) {
    setCustomB(customB, value)
}

// Reorderable label grid, keyed by the label id.
private fun modalListasEtiquetasReorderGrid(listReorder: SnapshotStateList<FiltroVisual>, turquesa: Color, filtrosOcultos: Set<String>, colorFondo: Color, colorTarjeta: Color, dorado: Color, colorBorde: Color, etiquetaEnEdicionDelegate: MutableState<FiltroVisual?>, onReordenar: (List<FiltroVisual>) -> Unit, pantonBlackCaps: FontFamily, colorTexto: Color, onToggleVisibilidad: (FiltroVisual, Boolean) -> Unit, onBorrarLista: (FiltroVisual) -> Unit, lazyGridScope: LazyGridScope) {
    // Keying by id keeps each item's state with its label when the order changes; ids must be
    // unique, because duplicate keys make the lazy grid throw.
    lazyGridScope.itemsIndexed(listReorder, key = { _, item ->
        item.id
    }, itemContent = ModalListasEtiquetasItemContent(listReorder, turquesa, filtrosOcultos, colorFondo, colorTarjeta, dorado, colorBorde, etiquetaEnEdicionDelegate, onReordenar, pantonBlackCaps, listReorder, colorTexto, onToggleVisibilidad, onBorrarLista))
}

/**
 * Reading value during composition subscribes the caller, so a later write recomposes it.
 */
private fun getMostrarSelectorColorCustom(mostrarSelectorColorCustom: MutableState<Boolean>): Boolean = mostrarSelectorColorCustom.value

private fun setMostrarSelectorColorCustom(mostrarSelectorColorCustom: MutableState<Boolean>, value: Boolean) {
    mostrarSelectorColorCustom.value = value
}

private fun getCustomR(customR: MutableState<Float>): Float = customR.value

private fun setCustomR(customR: MutableState<Float>, value: Float) {
    customR.value = value
}

private fun getCustomG(customG: MutableState<Float>): Float = customG.value

private fun setCustomG(customG: MutableState<Float>, value: Float) {
    customG.value = value
}

private fun getCustomB(customB: MutableState<Float>): Float = customB.value

private fun setCustomB(customB: MutableState<Float>, value: Float) {
    customB.value = value
}
