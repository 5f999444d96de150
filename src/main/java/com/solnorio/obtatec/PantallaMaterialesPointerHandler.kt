/*
 * Defines a pointer input handler whose invoke body is empty, so it reads no pointer events.
 */
package com.solnorio.obtatec

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private object PantallaMaterialesPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
    }
}
