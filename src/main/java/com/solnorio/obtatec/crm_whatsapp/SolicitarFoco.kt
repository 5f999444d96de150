/*
 * Asks the given focus requester to move focus to its component.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.focus.FocusRequester

suspend fun solicitarFoco(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
