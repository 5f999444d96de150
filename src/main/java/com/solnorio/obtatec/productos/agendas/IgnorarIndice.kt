/*
 * Takes an index and returns without reading or changing anything.
 */
package com.solnorio.obtatec.productos.agendas

private fun ignorarIndice(index: Int) {
    // No-op.
}
