/*
 * Requests focus on the given requester, which must already be attached to a composable.
 */
package com.solnorio.obtatec

import androidx.compose.ui.focus.FocusRequester

fun enfocarNombre(focusNombre: FocusRequester) {
    focusNombre.requestFocus()
}
