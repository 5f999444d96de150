/*
 * Checks a reminder's required and excluded tag lists against the contact's tags and writes the
 * abort flag and reason into two Compose states.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun evaluarAbortoRecordatorio(
    recObj: RecordatorioCrm?, etiquetasDelContactoPerfil: Set<String>, 
    seraAbortado: MutableState<Boolean>, motivoAborto: MutableState<String>
) {
    // A null reminder leaves both states unchanged.
    if (recObj != null) {
        var abortar = false
        var motivo = ""
        
        if (recObj.responderSiEtiquetas.isNotEmpty()) {
            val tieneAlguna = recObj.responderSiEtiquetas.any { it in etiquetasDelContactoPerfil }
            if (!tieneAlguna) { 
                abortar = true
                motivo = "Falta etiqueta obligatoria." 
            }
        }
        // Skipped once a required tag is missing, so that reason wins: with required {a}, excluded
        // {b} and contact tags {b}, the result is the missing-tag reason.
        if (!abortar && recObj.noResponderSiEtiquetas.isNotEmpty()) {
            val tieneProhibida = recObj.noResponderSiEtiquetas.any { it in etiquetasDelContactoPerfil }
            if (tieneProhibida) { 
                abortar = true
                motivo = "Tiene etiqueta de exclusión." 
            }
        }

        seraAbortado.value = abortar
        motivoAborto.value = motivo
    }
}
