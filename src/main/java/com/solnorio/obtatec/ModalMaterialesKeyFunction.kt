/*
 * Maps a list index to the key of the item at that index.
 */
package com.solnorio.obtatec

class ModalMaterialesKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
