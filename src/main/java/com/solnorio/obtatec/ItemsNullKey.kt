/*
 * Singleton lambda that returns null for any item it is given.
 */
package com.solnorio.obtatec

object ItemsNullKey : ((Any?) -> Any?) {
    override fun invoke(it: Any?): Any? = null
}
