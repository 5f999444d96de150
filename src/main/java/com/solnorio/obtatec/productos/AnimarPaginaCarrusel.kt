/*
 * Scrolls a pager to the given page index with a 350-millisecond tween animation.
 */
package com.solnorio.obtatec.productos

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

internal suspend fun animarPaginaCarrusel(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index, animationSpec = tween(durationMillis = 350))
}
