package com.solnorio.obtatec

import kotlin.comparisons.compareValues

// Ordena entradas por su valor numérico; los valores no numéricos van al final
class ComparadorValorNumerico1<T> : Comparator<Any?> {
    /**
     * Each argument must be a map entry with a String value, or the cast throws. For example,
     * "9.5" sorts before "10", and non-numeric strings tie.
     */
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues(a.let {
            val it = it as MutableMap.MutableEntry<*, *>
            ({ (it.value as String).toDoubleOrNull() ?: Double.MAX_VALUE }
                    )()
        },
            b.let {
                val it = it as MutableMap.MutableEntry<*, *>
                ({ (it.value as String).toDoubleOrNull() ?: Double.MAX_VALUE }
                        )()
            })
    }
}
