/*
 * Animates the materials list back to its first item, suspending until done.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.lazy.LazyListState

suspend fun desplazarListaArriba(listStateMateriales: LazyListState) {
        listStateMateriales.animateScrollToItem(0)
    }
