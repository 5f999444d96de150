/*
 * Ends an import by clearing the importing flag and setting the error message for a network
 * failure while cloning flows.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun reportarErrorRedClonado(
    importando: MutableState<Boolean>,
    errorImportacion: MutableState<String?>,
) {
    importando.value = false
    errorImportacion.value =
        "Error de red al clonar los flujos."
}
