package com.solnorio.obtatec.productos.agendas

// Acción que ignora el índice recibido
object AccionVaciaEntero : (Int) -> Unit {
    /**
     * One shared instance serves wherever an (Int) -> Unit callback must do nothing.
     */
    override fun invoke(indice: Int) {}
}
