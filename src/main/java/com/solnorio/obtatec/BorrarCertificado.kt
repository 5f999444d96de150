/*
 * Removes a certificate from the shown list by id, mirrors the new list into CacheCertificados,
 * clears the pending deletion and plays a transition sound.
 */
package com.solnorio.obtatec

suspend fun borrarCertificado(certificados: androidx.compose.runtime.MutableState<List<com.solnorio.obtatec.CertificadoGenerado>>, cert: CertificadoGenerado, certABorrar: androidx.compose.runtime.MutableState<com.solnorio.obtatec.CertificadoGenerado?>) {
    certificados.value = certificados.value.filter { it.id != cert.id }
    CacheCertificados.certificados = certificados.value
    certABorrar.value = null
    ReproductorSonidos.reproducirTransicion()
}
