/*
 * Applies key to items[index]; an index outside the list throws.
 */
package com.solnorio.obtatec.productos.agendas

private fun claveItemIndexadaAlterna(key: (Any?) -> Any, items: List<Any?>, index: Int): Any {
    val item = items[index]
    return key(item)
}
