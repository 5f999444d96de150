/*
 * Orders CertificadoGenerado values by timestamp, largest first, by passing b before a to
 * compareValues.
 */
package com.solnorio.obtatec

import java.util.Comparator

public class CertificadosByTimestampDesc : Comparator<CertificadoGenerado> {
	override fun compare(a: CertificadoGenerado, b: CertificadoGenerado): Int = compareValues(b.timestamp, a.timestamp)
}
