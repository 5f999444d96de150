/*
 * Maps an index to key applied to items[index]; an index outside items throws.
 */
package com.solnorio.obtatec

public class ItemsKeyAdapterTwo(private val key: (Any?) -> Any?,
		private val items: List<Any?>) : (Int) -> Any? {
	override fun invoke(index: Int):Any? = key(items[index])
}
