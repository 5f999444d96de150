package com.solnorio.obtatec

import java.util.Locale

/**
 * Monto en bolívares con separador de miles "." y dos decimales con ",", p. ej. 1234.5 → "1.234,50".
 */
fun formatearPrecioBs(monto: Double): String = String.format(Locale.forLanguageTag("es-VE"), "%,.2f", monto)
