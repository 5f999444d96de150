/*
 * Orders CertificadoGenerado values by nombrecliente from Z to A, ignoring case by comparing the
 * Locale.ROOT lowercase forms.
 */
package com.solnorio.obtatec

import java.util.Comparator
import java.util.Locale

public class CertificadosByNombreDesc : Comparator<CertificadoGenerado> {
	override fun compare(a: CertificadoGenerado, b: CertificadoGenerado): Int = compareValues(b.nombrecliente.lowercase(Locale.ROOT), a.nombrecliente.lowercase(Locale.ROOT))
}
