/*
 * Ignores the item and always returns null as its key.
 */
package com.solnorio.obtatec.productos.agendas

private fun sinClaveItem(item: Any?): Any? {
    return null
}
