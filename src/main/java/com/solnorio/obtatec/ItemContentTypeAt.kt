/*
 * Adapts a per-item content-type lambda into a lookup by index over items.
 */
package com.solnorio.obtatec

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
