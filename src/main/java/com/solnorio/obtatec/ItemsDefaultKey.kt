package com.solnorio.obtatec

/**
 * Default content type function for [items].
 */
object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
