package com.solnorio.obtatec

/** Índice → tipo de contenido del item (siempre null). */
class ItemsIndexedPlainLouSm<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // The value is read only so an index outside the list throws, as in the keyed version.
        items[index]
        return null
    }
}
