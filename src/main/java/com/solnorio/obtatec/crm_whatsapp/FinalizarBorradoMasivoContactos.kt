/*
 * Ends a bulk contact delete by clearing the selection, dropping the busy flag, running the tag
 * callback and then dismissing, in that order.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun finalizarBorradoMasivoContactos(
    onClearSeleccion: () -> Unit,
    onTriggerEtiquetas: () -> Unit,
    onDismiss: () -> Unit,
    procesandoBorradoMasivoContactos: MutableState<Boolean>
) {
    onClearSeleccion()
    procesandoBorradoMasivoContactos.value = false
    onTriggerEtiquetas()
    onDismiss()
}
