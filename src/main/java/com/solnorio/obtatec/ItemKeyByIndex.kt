package com.solnorio.obtatec

/**
 * Class for the items() DSL `key` parameter `(index) -> key` lambda.
 * Delegates to the given key function for the item at that index.
 */
private class ItemKeyByIndex(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; returned keys must stay unique.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
