/*
 * Saves an edit to one certificate by rebuilding the list, syncing CacheCertificados, clearing
 * certAEditar to close the editor, and playing the edit sound.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

fun guardarEdicionCertificado(
    certificados: MutableState<List<CertificadoGenerado>>,
    cert: CertificadoGenerado,
    telNuevo: String,
    editCorreo: MutableState<String>,
    certAEditar: MutableState<CertificadoGenerado?>
) {
    certificados.value = certificados.value.map {
        // Only entries matching cert.id change. telNuevo is stored as given, while the email is
        // trimmed first.
        if (it.id == cert.id) {
            it.copy(
                correo = editCorreo.value.trim(),
                telefono = telNuevo
            )
        } else {
            it
        }
    }
    CacheCertificados.certificados = certificados.value
    certAEditar.value = null
    ReproductorSonidos.reproducirEdicion()
}
