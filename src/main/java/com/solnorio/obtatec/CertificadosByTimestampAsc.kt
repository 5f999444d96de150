/*
 * Orders CertificadoGenerado values by timestamp, smallest first, using compareValues.
 */
package com.solnorio.obtatec

import java.util.Comparator

public class CertificadosByTimestampAsc : Comparator<CertificadoGenerado> {
	override fun compare(a: CertificadoGenerado, b: CertificadoGenerado): Int = compareValues(a.timestamp, b.timestamp)
}
