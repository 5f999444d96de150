/*
 * Removes the drag adapter as both mouse and motion listener from the window when the Compose
 * effect that owns it is disposed.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope

class WindowDragListenerDisposable(
    private val thisWindow: FrameWindowScope,
    private val adapter: WindowDragAdapter
) : DisposableEffectResult {
    override fun dispose() {
        thisWindow.window.removeMouseListener(adapter)
        thisWindow.window.removeMouseMotionListener(adapter)
    }
}
