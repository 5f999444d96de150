/*
 * Orders certificates alphabetically by client name, ignoring letter case.
 */
package com.solnorio.obtatec

class CertificadosPorNombre : Comparator<CertificadoGenerado> { override fun compare(c1: CertificadoGenerado, c2: CertificadoGenerado): Int = compareValues(c1.nombrecliente.lowercase(), c2.nombrecliente.lowercase()) }
