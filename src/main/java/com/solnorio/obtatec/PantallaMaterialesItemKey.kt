/*
 * Maps an index to the key of items[index]; an index out of range throws.
 */
package com.solnorio.obtatec

internal class PantallaMaterialesItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
