package com.solnorio.obtatec

// Obtiene la clave del elemento en la posición indicada.
class ItemsClaveLambda(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * index must lie within items, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
