/*
 * Adapts an Iterable<String> to Kotlin's Grouping, with each string as its own key, so operations
 * such as eachCount tally identical strings.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlin.collections.Grouping

// Implementación manual agrupación
class StringGroupingBy(private val thisGroupingBy: Iterable<String>): Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> {
        return thisGroupingBy.iterator()
    }

    override fun keyOf(element: String): String {
        return element
    }
}
