/*
 * Content-type function that ignores its item and always returns null.
 */
package com.solnorio.obtatec.productos

private object TipoContenidoNulo : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
