/*
 * Maps an index to the key computed for items[index].
 */
package com.solnorio.obtatec

private class ItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
