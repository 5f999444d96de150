/*
 * Wraps accion in a new lambda that calls it when invoked.
 */
package com.solnorio.obtatec.productos.agendas

private fun invocarAccionPlantilla(accion: () -> Unit): () -> Unit {
    val onClick = { accion() }
    return onClick
}
