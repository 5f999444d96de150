/*
 * Resizes the contacts panel by horizontal drag. Both MutableStates come from the caller, so the
 * dragging flag and the width written here are visible to whatever reads them.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp

// ════════════════════════════════════════════════════════════
// SEPARADOR ARRASTRABLE
// ════════════════════════════════════════════════════════════

class SeparadorArrastreHandler(
    private val estaArrastrandoSeparadorDelegate: MutableState<Boolean>,
    private val density: Density,
    private val anchoPanelContactosDelegate: MutableState<Dp>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each pixel delta is converted to dp with the given density, added to the current width
        // and clamped, so 500.dp plus a 40.dp drag yields 520.dp. End and cancel both clear the
        // flag, and consuming the change keeps parent handlers from also acting on it.
        detectHorizontalDragGestures(
            onDragStart = { estaArrastrandoSeparadorDelegate.value = true },
            onDragEnd = { estaArrastrandoSeparadorDelegate.value = false },
            onDragCancel = { estaArrastrandoSeparadorDelegate.value = false },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                val nuevoAncho = anchoPanelContactosDelegate.value + with(density) { dragAmount.toDp() }
                anchoPanelContactosDelegate.value =
                    nuevoAncho.coerceIn(280.dp, 520.dp)
            }
        )
    }
}
