package com.solnorio.obtatec

// Obtiene el tipo de contenido del elemento en la posición indicada.
class ItemsTipoContenidoLambda(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Unlike the key, the result may be null; index must be valid.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
