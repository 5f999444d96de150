/*
 * Applies contentType to items[index], which may yield null; bad indexes throw.
 */
package com.solnorio.obtatec.productos.agendas

private fun tipoItemIndexadoAlterno(contentType: (Any?) -> Any?, items: List<Any?>, index: Int): Any? {
    val item = items[index]
    return contentType(item)
}
