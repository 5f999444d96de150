package com.solnorio.obtatec

suspend fun borrarCertificado(certificados: androidx.compose.runtime.MutableState<List<com.solnorio.obtatec.CertificadoGenerado>>, cert: CertificadoGenerado, certABorrar: androidx.compose.runtime.MutableState<com.solnorio.obtatec.CertificadoGenerado?>) {
    // Drops every entry sharing this id, not only the first.
    asignarCertificados(certificados, certificadosDe(certificados).filter { it.id != cert.id })
    // Reads the list after assignment, so the cache gets the filtered version.
    CacheCertificados.setCertificados(certificadosDe(certificados))
    asignarCertABorrar(certABorrar, null)
    ReproductorSonidos.reproducirTransicion()
}
