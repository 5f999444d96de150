/*
 * Singleton function object that ignores its argument and always returns null.
 */
package com.solnorio.obtatec

object UsuariosItemsDefault : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
