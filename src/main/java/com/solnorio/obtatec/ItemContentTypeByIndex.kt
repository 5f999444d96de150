package com.solnorio.obtatec

/**
 * Class for the items() DSL `contentType` parameter `(index) -> ct` lambda.
 * Delegates to the given content type function for the item at that index.
 */
private class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException; contentType may return null for
        // a shared type.
        return contentType(items[index])
    }
}
