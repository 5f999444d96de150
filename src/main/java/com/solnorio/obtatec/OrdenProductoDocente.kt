/*
 * Sorts strings by the integer following "producto_docente", ascending.
 */
package com.solnorio.obtatec

internal class OrdenProductoDocente : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        // A missing marker or non-numeric suffix gives Int.MAX_VALUE, sorting last.
        val clave1 = a.substringAfter("producto_docente", "").toIntOrNull() ?: Int.MAX_VALUE
        val clave2 = b.substringAfter("producto_docente", "").toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(clave1, clave2)
    }
}
