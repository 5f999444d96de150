/*
 * Replaces the header's visible tag list by assigning the already filtered list to shared Compose
 * state, so readers of that state recompose.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun actualizarEtiquetasVisualesHeader(
    filtradas: List<EtiquetaSync>,
    etiquetasVisualesHeader: MutableState<List<EtiquetaSync>>
) {
    etiquetasVisualesHeader.value = filtradas
}
