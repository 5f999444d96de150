/*
 * Animates the given lazy list back to its first item and suspends until the scroll finishes.
 */
package com.solnorio.obtatec

suspend fun desplazarListaAlInicio(listState: androidx.compose.foundation.lazy.LazyListState) {
    listState.animateScrollToItem(0)
}
