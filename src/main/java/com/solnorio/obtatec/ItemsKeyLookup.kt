/*
 * Turns a list index into the key that the function derives from that item.
 */
package com.solnorio.obtatec

/**
 * Key lookup
 */
class ItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
