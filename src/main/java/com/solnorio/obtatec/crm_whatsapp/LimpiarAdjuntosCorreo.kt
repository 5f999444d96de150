/*
 * Calls onDismiss, then resets the email draft: the subject and body become empty, all three
 * attachment sets are emptied, and the success flag becomes false.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem

fun limpiarAdjuntosCorreo(
    onDismiss: () -> Unit,
    correoAsunto: MutableState<String>,
    correoMensajeTexto: MutableState<String>,
    materialesAdjuntos: MutableState<Set<MaterialItem>>,
    paquetesAdjuntos: MutableState<Set<PaqueteItem>>,
    driveAdjuntos: MutableState<Set<DriveItem>>,
    exitoCorreo: MutableState<Boolean>
) {
    // onDismiss runs before the resets, so any state it reads still holds the old draft.
    onDismiss(); correoAsunto.value = ""; correoMensajeTexto.value = ""; materialesAdjuntos.value = emptySet(); paquetesAdjuntos.value = emptySet(); driveAdjuntos.value = emptySet(); exitoCorreo.value = false
}
