/*
 * Applies nuevaLista through onUpdateDifusiones, clears the cancelandoAtrasadas and
 * mostrarModalEncenderDifusiones states, then switches difusiones on.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun finalizarActualizacionDifusiones(
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    nuevaLista: List<DifusionGuardada>,
    onToggleDifusiones: (Boolean) -> Unit,
    cancelandoAtrasadas: MutableState<Boolean>,
    mostrarModalEncenderDifusiones: MutableState<Boolean>
) {
    onUpdateDifusiones(nuevaLista)
    cancelandoAtrasadas.value = false
    mostrarModalEncenderDifusiones.value = false
    // Runs last, after both flags are already false.
    onToggleDifusiones(true)
}
