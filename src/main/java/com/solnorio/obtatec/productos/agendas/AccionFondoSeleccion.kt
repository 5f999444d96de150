/*
 * Wraps a callback in a function object; invoking it runs the callback.
 */
package com.solnorio.obtatec.productos.agendas

class AccionFondoSeleccion(private val accionSeleccionarFondo: () -> Unit) : () -> Unit {
    override fun invoke() {
        accionSeleccionarFondo()
    }
}
