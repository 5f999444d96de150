/*
 * Wraps an item list and a content-type function into an index-based lookup.
 */
package com.solnorio.obtatec

private class UsuariosItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
