/*
 * Scrolls the pager with an animation to the page before the current one.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.pager.PagerState

internal suspend fun irPaginaAnterior(pagerState: PagerState) =
    pagerState.animateScrollToPage(pagerState.currentPage - 1)
