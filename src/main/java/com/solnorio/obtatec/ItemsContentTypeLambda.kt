/*
 * Adapts a per-item content type function to index lookups into items.
 */
package com.solnorio.obtatec

private class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
