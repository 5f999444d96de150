/*
 * Suspends until the pager finishes animating to the given page index.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.pager.PagerState

private suspend inline fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
