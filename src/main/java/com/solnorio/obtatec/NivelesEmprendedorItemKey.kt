/*
 * A one-function object whose invoke returns null for any argument.
 */
package com.solnorio.obtatec

object NivelesEmprendedorItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?) = null
}
