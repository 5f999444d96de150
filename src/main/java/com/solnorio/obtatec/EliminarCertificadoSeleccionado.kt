/*
 * Deletes one certificate. A local one loses its file and its entry in the stored local list. A
 * remote one has its PDF removed when its URL is not blank. Unless the email is local_user, its
 * cloud record is also deleted, and finally borrarCertificado updates the UI state on the main
 * dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun eliminarCertificadoSeleccionado(
    cert: CertificadoGenerado,
    gestorArchivos: GestorArchivosLocales,
    email: String,
    certificados: MutableState<List<CertificadoGenerado>>,
    certABorrar: MutableState<CertificadoGenerado?>
) {
    if (cert.tieneArchivoLocal) {
        val nombreArchivo = cert.pdfUrl.substringAfterLast("/").substringAfterLast("\\")
        gestorArchivos.borrarArchivo(nombreArchivo)
        val locales = GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestorArchivos)
        // Matching by id drops every stored entry with that id, duplicates included.
        val nuevaLista = locales.filter { it.id != cert.id }
        GestorBaseDatosLocalCertificados.guardarListaCertificadosLocales(email, nuevaLista, gestorArchivos)
    } else {
        if (cert.pdfUrl.isNotBlank()) {
            ServicioCertificados.eliminarPdfEnGoogle(cert.pdfUrl)
        }
    }
    // Los emitidos en el equipo también tienen su registro en la nube: se borra en ambos casos,
    // o la sincronización lo volvería a listar
    if (email != "local_user") {
        LousmFirebase.eliminarCertificadoGenerado(email, cert.id)
    }
    withContext(Dispatchers.Main) {
        borrarCertificado(certificados, cert, certABorrar)
    }
}
