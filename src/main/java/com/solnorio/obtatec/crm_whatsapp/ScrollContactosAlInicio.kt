/*
 * Jumps the contact list to its first item without animation. Any exception thrown by scrollToItem
 * is caught and ignored.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollContactosAlInicio(listStateContactos: LazyListState) {
    try {
        listStateContactos.scrollToItem(
            0,
        )
    } catch (e: Exception) {
    }
}
