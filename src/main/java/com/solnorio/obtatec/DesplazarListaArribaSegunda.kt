/*
 * Scrolls the materials list to index 0 with animation while the caller suspends.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.lazy.LazyListState

suspend fun desplazarListaArribaSegunda(listStateMateriales: LazyListState) {
        listStateMateriales.animateScrollToItem(0)
    }
