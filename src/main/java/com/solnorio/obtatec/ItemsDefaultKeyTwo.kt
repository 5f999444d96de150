/*
 * Function that discards its argument and always yields null, typed as Void?.
 */
package com.solnorio.obtatec

public object ItemsDefaultKeyTwo : (Any?) -> Void? {
	override fun invoke(it: Any?): Void? = null
}
