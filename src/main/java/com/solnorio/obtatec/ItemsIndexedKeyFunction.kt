package com.solnorio.obtatec

// Calcula la clave de cada elemento de itemsIndexed a partir de su índice.
class ItemsIndexedKeyFunction<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        return key(index, items[index])
    }
}
