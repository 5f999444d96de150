/*
 * Holds one generated certificate as a kotlinx-serializable record and works out from its fields
 * whether the PDF is stored locally.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class CertificadoGenerado(
    val id: String = "",
    val nombrecliente: String = "",
    val cedula: String = "",
    val curso: String = "",
    val correo: String = "",
    val telefono: String = "",
    val fecha: String = "",
    val pdfUrl: String = "",
    val timestamp: Long = 0L,
    val isCertifierExpired: String = "",
    val esLocal: Boolean = false,
    val colorPrimarioHex: String = "#2898C8",
    val colorOscuroHex: String = "#0F1E2B",
    val estiloFormas: String = "CLASICO"
) {
    val tieneArchivoLocal: Boolean
        get() = esLocal || (pdfUrl.isNotBlank() && !pdfUrl.startsWith("http", ignoreCase = true))
}
