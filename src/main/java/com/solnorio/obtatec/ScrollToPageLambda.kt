package com.solnorio.obtatec

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class ScrollToPageLambda(
    private val index: Int,
    private val indiceActualReal: Int,
    private val pagerState: PagerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Se desplaza desde la página actual tantas posiciones como separan el índice elegido del real
        val desplazamiento = index - indiceActualReal
        pagerState.animateScrollToPage(
            pagerState.currentPage + desplazamiento
        )
    }
}
