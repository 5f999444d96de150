package com.solnorio.obtatec

// Tipo de contenido de itemsIndexed: siempre null.
class ItemsIndexedNullFunction<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The unused lookup still throws when the index is out of range.
        items[index]
        return null
    }
}
