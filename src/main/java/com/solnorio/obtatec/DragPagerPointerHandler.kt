/*
 * Turns horizontal swipes on a pager into single-page moves: each drag delta is consumed and added
 * to acumuladorDragInferior, and on drag end a total beyond 70 pixels picks the direction before
 * the sum returns to zero. A cancelled drag only resets the sum. Page animations go through the
 * supplied scope because onDragEnd is not a suspend callback.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DragPagerPointerHandler(
    private val pagerState: PagerState,
    private val packs: List<PackEmprendedorLousm>,
    private val scope: CoroutineScope,
    private val acumuladorDragInferior: MutableState<Float>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                // Change page once the accumulated drag passes the threshold
                when {
                    // A negative total is a leftward drag and advances; with three packs, -90 on
                    // page index 2 does nothing.
                    acumuladorDragInferior.value < -70f &&
                        pagerState.currentPage < packs.size - 1 ->
                        scope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    // A positive total goes back, unless already on the first page.
                    acumuladorDragInferior.value > 70f &&
                        pagerState.currentPage > 0 ->
                        scope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage - 1)
                        }
                }
                acumuladorDragInferior.value = 0f
            },
            onDragCancel = {
                acumuladorDragInferior.value = 0f
            },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                acumuladorDragInferior.value += dragAmount
            },
        )
    }
}
