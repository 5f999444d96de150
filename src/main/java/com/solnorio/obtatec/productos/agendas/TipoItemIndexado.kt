/*
 * Returns contentType applied to items[index]; an out-of-range index throws.
 */
package com.solnorio.obtatec.productos.agendas

private fun tipoItemIndexado(contentType: (Any?) -> Any?, items: List<Any?>, index: Int): Any? {
    val item = items[index]
    return contentType(item)
}
