/*
 * Marks the local image as failed by setting the given state to true.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal fun marcarFalloImagenLocal(
    falloImagenLocalDelegate: MutableState<Boolean>
) {
    falloImagenLocalDelegate.value = true
}
