/*
 * Turns horizontal drags into page changes on the plan pager. Each drag step is consumed and
 * summed into the shared accumulator. When the drag ends, the sum picks a neighbouring page. On
 * end or cancel the sum is reset, so the next gesture starts from zero.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ArrastreHorizontalSuscripcion constructor(
    private val pagerState: PagerState,
    private val modulo: ModuloSuscripcionMaster,
    private val scope: CoroutineScope,
    private val acumuladorDragInferior: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                // Cambia de plan solo si el arrastre acumulado supera 70 px en alguna dirección
                if (acumuladorDragInferior.value < -70f && pagerState.currentPage < modulo.planes.size - 1) {
                    // A negative sum means a leftward swipe. With three plans, page 2 stays put,
                    // since 2 is not below 2.
                    scope.launch { irPaginaSiguiente(pagerState) }
                } else if (acumuladorDragInferior.value > 70f && pagerState.currentPage > 0) {
                    // A positive sum is a rightward swipe, which is ignored on page 0.
                    scope.launch { irPaginaAnterior(pagerState) }
                }
                acumuladorDragInferior.value = 0f
            },
            onDragCancel = {
                acumuladorDragInferior.value = 0f
            },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                acumuladorDragInferior.value += dragAmount
            }
        )
    }
}
