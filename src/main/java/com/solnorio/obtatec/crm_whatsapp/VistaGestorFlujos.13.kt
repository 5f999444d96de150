/*
 * Helpers for a Compose view that adds reminder cards to a lazy row, drives a campaign search
 * field and supplies keys for saved broadcasts. The search text lives in one MutableState that
 * onBuscadorDifusionesChanged writes and buscadorDifusionesHint reads.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.estiloPantonLight

/**
 * Adds one card item per filtered reminder to the given LazyListScope and passes the permission
 * flag and callbacks through unchanged.
 */
internal fun recordatoriosLazyRow(
    recordatoriosFiltrados: List<RecordatorioCrm>,
    permisoRecordatorios: Boolean,
    onOpenRecordatorioBuilder: (RecordatorioCrm?) -> Unit,
    colorDesdeHex: (String) -> Color,
    onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    lazyRow: LazyListScope
) {
    // Keying by id keeps each card's state with its reminder when filtering shifts indices, so ids
    // must be unique within the list.
    lazyRow.items(recordatoriosFiltrados.size, key = { index -> recordatoriosFiltrados[index].id }) { index ->
        TarjetaRecordatorioIzquierda(
            rec = recordatoriosFiltrados[index],
            tienePermiso = permisoRecordatorios,
            colorTexto = colorTexto,
            pantonBlackCaps = pantonBlackCaps,
            colorDesdeHex = colorDesdeHex,
            onOpenRecordatorioBuilder = onOpenRecordatorioBuilder,
            onRequestDeleteRecordatorio = onRequestDeleteRecordatorio
        )
    }

}

internal fun onBuscadorDifusionesChanged(
    buscadorDifusionesGestor: MutableState<String>,
    value: String
) { buscadorDifusionesGestor.value = value }

// Shows the placeholder while the search text is empty, then the field itself
@Composable internal fun buscadorDifusionesHint(
    colorTexto: Color,
    buscadorDifusionesGestor: MutableState<String>,
    inner: @Composable () -> Unit
) {
    // Reading the state's value here makes this recompose as the text changes, so the hint
    // disappears on the first typed character.
    if (buscadorDifusionesGestor.value.isEmpty()) { Text("Buscar campaña...", color = colorTexto.copy(alpha=0.5f), fontSize = 14.sp, style = estiloPantonLight) }
    inner()
}

/**
 * Uses the same id-keying as the reminders; index must be within the list's bounds.
 */
internal fun difusionKey(difusionesFiltradas: List<DifusionGuardada>, index: Int): Any { return difusionesFiltradas[index].id }
