/*
 * Flags a local image failure by setting the given state to true.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal fun marcarFalloImagenLocalAlterno(
    falloImagenLocalDelegate: MutableState<Boolean>
) {
    falloImagenLocalDelegate.value = true
}
