/*
 * A key function that returns null for every item it receives.
 */
package com.solnorio.obtatec

object ModalMaterialesDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
