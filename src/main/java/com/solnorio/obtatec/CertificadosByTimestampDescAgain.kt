/*
 * Orders CertificadoGenerado values by timestamp, largest first; comparing b against a reverses
 * the natural order.
 */
package com.solnorio.obtatec

import java.util.Comparator

public class CertificadosByTimestampDescAgain : Comparator<CertificadoGenerado> {
	override fun compare(a: CertificadoGenerado, b: CertificadoGenerado): Int = compareValues(b.timestamp, a.timestamp)
}
