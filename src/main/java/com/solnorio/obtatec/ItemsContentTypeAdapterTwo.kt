/*
 * Maps an index to the result of contentType for items[index]; out-of-range indexes throw.
 */
package com.solnorio.obtatec

public class ItemsContentTypeAdapterTwo(private val contentType: (Any?) -> Any?,
		private val items: List<Any?>) : (Int) -> Any? {
	override fun invoke(index: Int):Any? = contentType(items[index])
}
