package com.solnorio.obtatec

import org.apache.commons.text.similarity.LevenshteinDistance

/**
 * Parecido entre un nombre pegado y un título del catálogo, de 0.0 (nada) a 1.0 (iguales), sin
 * distinguir mayúsculas: 1 − distancia de edición / longitud del más largo.
 */
fun calcularSimilitud(texto1: String, texto2: String): Double {
    val a = texto1.lowercase().trim()
    val b = texto2.lowercase().trim()
    val largo = maxOf(a.length, b.length)
    if (largo == 0) return 0.0
    return 1.0 - LevenshteinDistance.getDefaultInstance().apply(a, b).toDouble() / largo
}
