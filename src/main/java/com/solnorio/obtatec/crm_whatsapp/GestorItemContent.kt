/*
 * Draws one sub-prompt tab of a lazy list, chosen by index. It builds the tab title, checks
 * whether the tab is active and hands TabPromptItem a select action and a delete action, both
 * built on the shared state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

internal class GestorItemContent constructor(
    private val items: List<SubPrompt>,
    private val dorado: Color,
    private val colorTarjeta: Color,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily,
    private val onGuardarCambios: Function2<String, List<SubPrompt>, Unit>,
    private val pestañaActiva: MutableState<String>,
    private val listaSubPrompts: SnapshotStateList<SubPrompt>,
    private val promptPrincipal: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or get throws.
        val sp = items.get(index)
        // A sub-prompt named ventas gets the title #ventas.
        val titulo = "#${sp.nombre}"
        val esActiva = pestañaActiva.value == sp.id
        // Keyed on sp, the same action object is kept across recompositions until the item
        // changes.
        val seleccionar = remember(sp) { SeleccionarPestanaLambda(sp, pestañaActiva) }
        // The delete action is rebuilt only when the item or the save callback changes.
        val eliminar =
            remember(
                sp,
                onGuardarCambios,
            ) { EliminarSubPromptLambda(listaSubPrompts, sp, onGuardarCambios, pestañaActiva, promptPrincipal) }
        TabPromptItem(
            titulo,
            esActiva,
            dorado,
            colorTarjeta,
            colorTexto,
            pantonBlackCaps,
            seleccionar,
            eliminar
        )
    }
}
