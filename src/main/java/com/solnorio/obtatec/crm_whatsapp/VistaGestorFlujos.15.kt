/*
 * Supplies pieces of a manager screen: one fills a lazy row with the filtered DifusionGuardada
 * items, and others update and decorate a shared search-text state and key columns of chunked
 * menus.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.estiloPantonLight

/**
 * Fila horizontal scrollable de las difusiones filtradas. */
fun difusionesLazyRow(
    difusionesFiltradas: List<DifusionGuardada>,
    verde: Color,
    permisoDifusiones: Boolean,
    onOpenDifusionBuilder: (DifusionGuardada?) -> Unit,
    colorTexto: Color,
    pantonBlackCaps: androidx.compose.ui.text.font.FontFamily,
    onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    dorado: Color,
    colorBorde: Color,
    lazyRow: androidx.compose.foundation.lazy.LazyListScope
) {
    // Each item is keyed through difusionKey and delegates all drawing and callbacks to
    // ContenidoListasIzquierdaItem, passing index.
    lazyRow.items(
        count = difusionesFiltradas.count(),
        key = { index -> difusionKey(difusionesFiltradas, index) },
        itemContent = { index -> ContenidoListasIzquierdaItem(difusionesFiltradas, verde, permisoDifusiones, { onOpenDifusionBuilder(it) }, colorTexto, pantonBlackCaps, onRequestDeleteDifusion, dorado, colorBorde, index) }
    )
}

fun onBuscadorChange(buscadorMenusGestor: MutableState<String>, it: String) {
    // Composables reading this state recompose after the write, so the placeholder below appears
    // or disappears as text is typed or cleared.
    buscadorMenusGestor.value = it
}

@Composable
fun buscadorMenusContainer(colorTexto: Color, buscadorMenusGestor: MutableState<String>, inner: @Composable () -> Unit) {
    // Placeholder visible solo mientras el buscador está vacío
    if (buscadorMenusGestor.value.isEmpty()) {
        Text(
            "Buscar menú...",
            color = colorTexto.copy(alpha = 0.6f),
            fontSize = 14.sp,
            style = estiloPantonLight
        )
    }
    // The placeholder and inner are emitted as siblings, so the caller's surrounding layout
    // decides whether they overlap.
    inner()
}

fun menuIdByColumn(chunkedMenus: List<List<MenuCrm>>, colIndex: Int): Any? {
    // Keys a column by its first menu's id; throws when colIndex is out of range or the column is
    // empty.
    return chunkedMenus[colIndex].first().id
}
