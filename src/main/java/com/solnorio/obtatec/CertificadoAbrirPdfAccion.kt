/*
 * Handles a tap on a certificate's PDF: it plays a click, then opens a local file through
 * abrirDocumentoNativo when one is flagged and present, or else hands pdfUrl to the Compose
 * UriHandler. Problems surface as a red toast through the three shared toast states.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/**
 * Implements a no-argument function type, so an instance can be passed straight in as a click
 * handler.
 */
class CertificadoAbrirPdfAccion(
    private val cert: CertificadoGenerado,
    private val gestorArchivos: GestorArchivosLocales,
    private val uriHandler: UriHandler,
    private val scope: CoroutineScope,
    private val mensajeToast: MutableState<String>,
    private val tipoColorToast: MutableState<String>,
    private val mostrarToast: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        if (cert.tieneArchivoLocal) {
            // With tieneArchivoLocal set, pdfUrl is treated as a device path checked through
            // gestorArchivos. A missing file never falls back to opening it as a link.
            if (gestorArchivos.archivoExiste(cert.pdfUrl)) {
                abrirDocumentoNativo(cert.pdfUrl)
            } else {
                lanzarToast(
                    scope,
                    mensajeToast,
                    tipoColorToast,
                    mostrarToast,
                    "Archivo PDF local no encontrado en el dispositivo",
                    "rojo"
                )
            }
        } else if (cert.pdfUrl.isNotBlank()) {
            // A failure to open the link gives a red toast. A
            // blank pdfUrl with no local file does nothing.
            try {
                uriHandler.openUri(cert.pdfUrl)
            } catch (e: Exception) {
                lanzarToast(
                    scope,
                    mensajeToast,
                    tipoColorToast,
                    mostrarToast,
                    "No se pudo abrir el enlace del certificado",
                    "rojo"
                )
            }
        }
    }
}
