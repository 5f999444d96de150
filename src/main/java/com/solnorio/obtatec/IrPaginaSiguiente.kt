/*
 * Scrolls the pager with an animation to the page after the current one.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.pager.PagerState

internal suspend fun irPaginaSiguiente(pagerState: PagerState) =
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
