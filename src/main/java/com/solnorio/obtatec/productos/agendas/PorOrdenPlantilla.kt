/*
 * Compares two items by order, giving a negative, zero or positive result.
 */
package com.solnorio.obtatec.productos.agendas

private fun porOrdenPlantilla(a: ItemPlantillaSimple, b: ItemPlantillaSimple): Int {
    return a.order.compareTo(b.order)
}
