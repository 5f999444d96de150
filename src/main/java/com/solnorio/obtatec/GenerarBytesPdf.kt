/*
 * Compiles the live design into pages, then renders them on the certificate canvas into nullable
 * PDF bytes.
 */
package com.solnorio.obtatec

fun generarBytesPdf(estadoDisenoEnVivo: EstadoDisenoCertificado): ByteArray? {
    val paginas = MotorCertificadosLocal.compilarCertificado(estadoDisenoEnVivo)
    return generarPdfDesdePaginas(paginas, MotorCertificadosLocal.lienzoCertificado)
}
