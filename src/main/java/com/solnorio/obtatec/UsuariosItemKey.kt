package com.solnorio.obtatec

// ✅ CLASES EJECUTABLES (fuera de cualquier función)

private class UsuariosItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    /**
     * Maps a position to its item's key; index must be within items.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }

}
