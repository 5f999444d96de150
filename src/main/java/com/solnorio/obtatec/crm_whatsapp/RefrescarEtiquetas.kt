/*
 * Replaces the global label list and the CacheCRM copy with the server labels. It then bumps the
 * trigger by one and returns its previous value.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

suspend fun refrescarEtiquetas(
    etiquetasServidor: List<EtiquetaSync>,
    listaEtiquetasGlobal: MutableState<List<EtiquetaSync>>,
    triggerEtiquetas: MutableState<Int>,
): Int {
    listaEtiquetasGlobal.value =
        etiquetasServidor
    CacheCRM.etiquetas =
        etiquetasServidor
    return triggerEtiquetas.value++
}
