/*
 * Turns a list index into the content type that the function gives for that item.
 */
package com.solnorio.obtatec

/**
 * Content type lookup
 */
class ItemsContentTypeLookup2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
