/*
 * Returns a lambda that runs accion each time it is called.
 */
package com.solnorio.obtatec.productos.agendas

private fun invocarAccionPlantillaAlterna(accion: () -> Unit): () -> Unit {
    val onClick = { accion() }
    return onClick
}
