package com.solnorio.obtatec

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * [LoaderLousmTapHandler] — Consume taps en el fondo del loader.
 *
 * Captura los eventos de tap y los descarta sin hacer nada.
 */
internal object LoaderLousmTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Taps are consumed with no action, keeping them from the content underneath.
        detectTapGestures(onTap = { })
    }
}
