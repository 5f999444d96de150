/*
 * Deletes each selected certificate's PDF, either the local file or, when a URL is set, the remote
 * copy through ServicioCertificados. Unless the email is local_user, it also deletes the
 * certificate's cloud record. It then rewrites the stored local list without the selected ids.
 * Only then does it switch to the main dispatcher so that actualizarEstadoBorradoMasivo can update
 * the UI state and clear the selection.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun borrarCertificadosMasivo(
    email: String,
    gestorArchivos: GestorArchivosLocales,
    certificados: MutableState<List<CertificadoGenerado>>,
    seleccionados: MutableState<Set<String>>,
    mostrarModalBorrarMasivo: MutableState<Boolean>
) {
    val certsABorrar = certificados.value.filter { it.id in seleccionados.value }
    certsABorrar.forEach { cert ->
        if (cert.tieneArchivoLocal) {
            // Keeps the text after the last '/' and then after the last '\\', for example
            // 'a/b\\c.pdf' gives 'c.pdf'.
            val nombreArchivo = cert.pdfUrl.substringAfterLast("/").substringAfterLast("\\")
            gestorArchivos.borrarArchivo(nombreArchivo)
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
    }
    val locales = GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestorArchivos)
    // This step still needs the selection, which is cleared only later on the main thread;
    // clearing it first would keep every entry.
    val nuevaLista = locales.filter { it.id !in seleccionados.value }
    GestorBaseDatosLocalCertificados.guardarListaCertificadosLocales(email, nuevaLista, gestorArchivos)
    withContext(Dispatchers.Main) {
        actualizarEstadoBorradoMasivo(certificados, seleccionados, mostrarModalBorrarMasivo)
    }
}
