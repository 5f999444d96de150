/*
 * Scrolls the pager with an animation to the given page index.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.pager.PagerState

private suspend fun irAPagina(pagerState: PagerState, index: Int) =
    pagerState.animateScrollToPage(index)
