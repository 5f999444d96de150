/*
 * Function object whose invocation runs the wrapped selection callback once.
 */
package com.solnorio.obtatec.productos.agendas

class AccionFondoSeleccionAlterna(private val accionSeleccionarFondo: () -> Unit) : () -> Unit {
    override fun invoke() {
        accionSeleccionarFondo()
    }
}
