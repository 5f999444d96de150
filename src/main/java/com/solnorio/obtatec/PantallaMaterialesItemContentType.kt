/*
 * Turns a per-item content-type function into a per-index one through items[index].
 */
package com.solnorio.obtatec

internal class PantallaMaterialesItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
