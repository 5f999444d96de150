package com.solnorio.obtatec

/**
 * Singleton object for the items() DSL contentType lambda.
 * Always returns null, meaning all items share the same content type.
 */
private object ItemsNullContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored; null groups every item under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
