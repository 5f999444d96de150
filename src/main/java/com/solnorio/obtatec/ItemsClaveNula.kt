package com.solnorio.obtatec

// Clave por defecto de los elementos de la lista: siempre nula.
object ItemsClaveNula : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every call returns null whatever item is passed.
     */
    override fun invoke(item: Any?): Nothing? = null
}
