/*
 * Pairs a list with a key function; calling it with an index passes both the index and that item
 * to the function.
 */
package com.solnorio.obtatec

/** Índice → clave del item. */
class ItemsIndexedKeyedLouSm<T>(
    private val items: List<T>,
    private val key: (Int, T) -> Any,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        val value = items[index]
        return key(index, value)
    }
}
