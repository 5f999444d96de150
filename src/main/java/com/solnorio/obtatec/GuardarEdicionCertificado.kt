/*
 * Saves an edited email and phone for a certificate, then updates the in-memory state on the main
 * thread. Certificates with a local file are rewritten in the local store. Other certificates are
 * sent to Firebase, except when the account email is "local_user".
 */
package com.solnorio.obtatec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarEdicionCertificado(cert: CertificadoGenerado, email: String, gestorArchivos: GestorArchivosLocales, telNuevo: String, editCorreo: androidx.compose.runtime.MutableState<String>, certificados: androidx.compose.runtime.MutableState<List<com.solnorio.obtatec.CertificadoGenerado>>, certAEditar: androidx.compose.runtime.MutableState<com.solnorio.obtatec.CertificadoGenerado?>) {
    if (cert.tieneArchivoLocal) {
        val locales = GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestorArchivos)
        // Only the entry with a matching id changes. The email is trimmed and the phone is stored
        // as given.
        val actualizadosLocales = locales.map { if (it.id == cert.id) it.copy(correo = editCorreo.value.trim(), telefono = telNuevo) else it }
        GestorBaseDatosLocalCertificados.guardarListaCertificadosLocales(email, actualizadosLocales, gestorArchivos)
    } else if (email != "local_user") {
        LousmFirebase.actualizarCertificadoGenerado(email, cert.id, mapOf("correo" to editCorreo.value.trim(), "telefono" to telNuevo))
    }
    withContext(Dispatchers.Main) {
        // The five arguments do not fit this seven-parameter signature, so the call goes to
        // another overload rather than recursing.
        guardarEdicionCertificado(certificados, cert, telNuevo, editCorreo, certAEditar)
    }
}
