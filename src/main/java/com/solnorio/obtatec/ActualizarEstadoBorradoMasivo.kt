/*
 * Removes the selected ids from the shown certificate list, copies that list into
 * CacheCertificados, then empties the selection and hides the bulk-delete modal.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal fun actualizarEstadoBorradoMasivo(
    certificados: MutableState<List<CertificadoGenerado>>,
    seleccionados: MutableState<Set<String>>,
    mostrarModalBorrarMasivo: MutableState<Boolean>
) {
    val listaActualizada = certificados.value.filter { it.id !in seleccionados.value }
    certificados.value = listaActualizada
    CacheCertificados.certificados = certificados.value
    // Cleared only after the filter above, which reads it.
    seleccionados.value = emptySet()
    mostrarModalBorrarMasivo.value = false
}
